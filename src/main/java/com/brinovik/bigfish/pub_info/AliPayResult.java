/*
 * Copies the resultStatus, result and memo entries of the map passed to the constructor into
 * fields, once, for typed reading. A key missing from the map makes the matching getter return
 * null.
 */
package com.brinovik.bigfish.pub_info;

import java.util.Map;

/**
 * The answer of PayTask.payV2: its result status, result and memo
 */
public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}

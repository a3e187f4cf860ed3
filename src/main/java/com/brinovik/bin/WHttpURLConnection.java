/*
 * Holds a single HttpURLConnection that sends a request body and keeps the connection open so the
 * reply can be read afterwards. Calls must come in this order: the constructor, then setCharset or
 * setContentType if needed, then connect, which sends the headers and body and stores the status
 * code, then getResponseCode or getResponseContent, and finally disconnect. One charset field is
 * used both to encode the request body and to decode the reply.
 */
package com.brinovik.bin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WHttpURLConnection {

    private String m_url = null;

    private String m_method = "POST";

    private String m_contentType = "application/json";

    /**
     * Used in connect to encode the body and in getResponseContent to decode the reply.
     */
    private String m_charset = "UTF-8";

    private String m_param = "";

    /**
     * Stays 0 until connect succeeds.
     */
    private int m_responseCode = 0;

    /**
     * Null until connect runs, so disconnect and getResponseContent need connect to be called
     * first.
     */
    HttpURLConnection m_objUrlConn = null;

    /**
     * 构造
     *
     * @param strUrl
     * @param method
     * @param param
     */
    public WHttpURLConnection(String strUrl, String method, String param) {
        m_url = strUrl;
        m_method = method;
        m_param = param;
    }

    /**
     * Establish a connection; a failed one is released and its error thrown
     */
    public void connect() throws IOException {
        try {
            URL url = new URL(m_url);
            m_objUrlConn = (HttpURLConnection) url.openConnection();
            // 30000 ms, which is 30 seconds, for the connect and again for each read.
            m_objUrlConn.setConnectTimeout(30000);
            m_objUrlConn.setReadTimeout(30000);
            m_objUrlConn.setUseCaches(false);
            m_objUrlConn.setDoOutput(true);
            m_objUrlConn.setDoInput(true);

            m_objUrlConn.setRequestMethod(m_method);

            m_objUrlConn.setRequestProperty("Content-Type", this.m_contentType);
            m_objUrlConn.setRequestProperty("Connection", "Keep-Alive"); //长链接
            m_objUrlConn.setRequestProperty("Charset", this.m_charset);
            m_objUrlConn.connect(); //链接

            DataOutputStream dos = new DataOutputStream(m_objUrlConn.getOutputStream());
            // The body is encoded with m_charset; for example "é" takes 2 bytes in UTF-8.
            dos.write(this.m_param.getBytes(this.m_charset));
            dos.flush();
            dos.close();

            // Blocks until the status line arrives. Storing it lets getResponseCode return without
            // touching the connection.
            this.m_responseCode = m_objUrlConn.getResponseCode();
        } catch (Exception e) {
            if (m_objUrlConn != null) {
                m_objUrlConn.disconnect();
            }
            // Java's precise rethrow allows this, because the try body throws only IOException,
            // which matches the throws clause.
            throw e;
        }
    }

    /**
     * Set the charset
     *
     * @param charset
     */
    public void setCharset(String charset) {
        // Affects the request only if called before connect; it affects decoding whenever
        // getResponseContent runs.
        this.m_charset = charset;
    }

    /**
     * Close the connection
     */
    public void disconnect() {
        m_objUrlConn.disconnect();
    }

    /**
     * Set the content type
     *
     * @param contentType
     */
    public void setContentType(String contentType) {
        // Read only in connect, so it must be set before that call.
        this.m_contentType = contentType;
    }

    /**
     * Get the response code
     *
     * @return
     */
    public int getResponseCode() {
        return this.m_responseCode;
    }

    /**
     * Get the back information.
     * When there is exception, we return an empty string
     *
     * @return
     */
    public String getResponseContent() {
        String str = "";
        InputStream objIs = null;
        try {
            // HttpURLConnection throws here for status codes of 400 and above, so error replies
            // come back as "".
            objIs = m_objUrlConn.getInputStream();
            ByteArrayOutputStream objBaos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two 1024-byte chunks still decodes correctly.
            while ((len = objIs.read(buffer)) != -1) {
                objBaos.write(buffer, 0, len);
            }
            objBaos.close();
            objIs.close();

            byte[] result = objBaos.toByteArray();  //获取字节数组
            str = new String(result, m_charset);
        } catch (Exception e) {
            try {
                if (objIs != null) {
                    objIs.close();
                }
            } catch (Exception e1) {
            }
        }
        // Returns "" on failure, so an empty reply and a failed read look the same.
        return str;
    }
}

/*
 * Static helpers for HTTP work on top of URLConnection: a GET that returns the body as text, a
 * POST that sends a string body, a download decoded into a Bitmap, and serialize, which turns a
 * map into a key=value query string of the kind a POST body or URL can carry. The methods share no
 * state and each opens its own connection. The network methods report failure by returning null
 * instead of throwing.
 */
package com.brinovik.bin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class HttpUtils {
    /**
     * 根据url地址取得数据
     * @param getUrl
     * @return
     */
    public static String getDataByUrl(String getUrl){
        // A malformed URL returns null before any connection is opened.
        URL url = null;
        try {
            url = new URL(getUrl);
        } catch (MalformedURLException e1) {
            return null;
        }
        HttpURLConnection httpconn = null;

        try {
            httpconn = (HttpURLConnection) url.openConnection();
            // Request properties must be set before getInputStream sends the request, so the
            // cookie header is added first.
            httpconn = addCookies(httpconn);
            httpconn.setRequestMethod("GET");
            InputStream is = httpconn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String currentLine = "";
            StringBuffer sbf = new StringBuffer();
            // The flag puts "\n" between lines but not after the last one, so a body "a\nb\n" read
            // as lines "a" and "b" becomes "a\nb"; readLine also strips "\r\n", so line endings
            // come back as "\n".
            boolean isFirstLine = true;
            while ((currentLine = br.readLine()) != null){
                if( isFirstLine ){
                    isFirstLine = false;
                }else{
                    sbf.append("\n");
                }
                sbf.append( (currentLine == null ? "" : currentLine) );
            }

            br.close();
            is.close();

            // An empty body gives null, the same value as a failed request.
            return sbf.length() == 0 ? null : sbf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Runs on success and on failure, so the connection is always released.
            if( httpconn != null ){
                httpconn.disconnect();
            }

        }
        return null;
    }

    /**
     * 给HTTP请求增加cookie信息
     * @param urlConn
     * @return
     */
    public static HttpURLConnection addCookies(HttpURLConnection urlConn){
        // Replaces any Cookie header set earlier and returns the same connection so the call can
        // be chained.
        urlConn.setRequestProperty("Cookie", "_APP_INFO=android_1.0.0");
        return urlConn;
    }

    /**
     * 根据url取得图片
     * @param imageUrl
     * @return
     */
    public static Bitmap loadBitmapFromUrl(String imageUrl){
        Bitmap bitmap = null;
        try{
            BitmapFactory.Options option = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 image needs
            // 20000 bytes rather than 40000.
            option.inPreferredConfig = Bitmap.Config.RGB_565 ;
            option.inPurgeable = true ;
            option.inInputShareable = true ;
            InputStream is = new URL(imageUrl).openStream();
            bitmap = BitmapFactory.decodeStream(is, null, option);
            is.close();

        }catch(Exception e){
            // Any exception, from a bad URL or a failed read, gives null; decodeStream also
            // returns null for data it cannot decode.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 通过post方式取得数据
     * @param url
     * @param paramContent
     * @return
     */
    public static String postDataByUrl(String url, String paramContent){
        StringBuffer responseMessage = null;
        OutputStreamWriter reqOut = null;
        InputStream in = null;
        try{
            responseMessage = new StringBuffer();
            URL reqUrl = new URL(url);
            URLConnection objCon = reqUrl.openConnection();
            objCon.setDoOutput(true);
            objCon.connect();
            // With no charset given, OutputStreamWriter encodes the body in the platform default
            // charset.
            reqOut = new OutputStreamWriter(objCon.getOutputStream());
            reqOut.write(paramContent);
            reqOut.flush();

            in = objCon.getInputStream();
            int chr = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // Reads one char at a time, so the reply is kept exactly, newlines included, unlike
            // the line-joining in getDataByUrl.
            while ((chr = br.read()) != -1)
            {
                responseMessage.append((char)chr);
            }
        }catch(Exception e){
            // The finally block still runs before this null is returned.
            return null;
        }finally{
            try{
                reqOut.close();
                in.close();
            }catch(Exception e){
            }

        }
        return responseMessage.toString();

    }

    /**
     * 序列化HashMap中的数据
     * @param hash
     * @return
     */
    public static String serialize(HashMap<String, String> hash){
        StringBuilder sb = new StringBuilder();
        int j = 0;
        // HashMap order is unspecified, so the order of the pairs can change between calls. Only
        // values are encoded, not keys: {"a": "x y"} becomes "a=x%20y".
        for( String s : hash.keySet()){
            // Adds "&" before every pair except the first.
            if( j > 0 ) sb.append("&");
            sb.append(s);
            sb.append("=");
            sb.append(Uri.encode(hash.get(s)));
            j++;
        }

        return sb.toString();
    }
}

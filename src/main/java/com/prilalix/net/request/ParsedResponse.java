/*
 * Reads the buffered HTTP body as UTF-8, cuts it at its first '{' and parses it as JSON. It then
 * either reports a server error code to the request's ResultListener, or hands the JSON to the
 * subclass's ResponseParser and stores its result. Every parsing failure becomes code -200 through
 * the same onError, which flags the Response and notifies the listener. The listener and parser
 * are taken in the constructor, so the request's callback must be set before the response is
 * created.
 */
package com.prilalix.net.request;

import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Turns the raw HTTP body into a JSON result and sends failures to the request's callback.
 */
public abstract class ParsedResponse extends Response {

    /**
     * Made by createParser at construction; setParser can replace it before handleResponse runs.
     */
    private ResponseParser parser;
    private ResultListener callback;

    public ParsedResponse(BaseRequest req){
        super(req);
        callback = req.getCallback();
        // This runs inside the constructor, so a subclass's createParser must not rely on its own
        // instance fields, which are not yet set.
        parser = createParser();
    }

    public abstract ResponseParser createParser();

    /**
     * @category 处理响应返回码后执行此操作
     */
    @Override
    public void onError(int error, String errorMsg, String data) {
        // The error flag is set even when there is no callback.
        setError(true);
        // The number and message go only to the listener; this override leaves the Response's own
        // code and message as they were.
        if (callback != null) {
            callback.onResult(getRequest(), error, errorMsg, data);
        }
    }

    public void setParser(ResponseParser parser){
        this.parser = parser;
    }

    /**
     * Decodes backslash escapes. A backslash, 'u' and four hex digits become that one UTF-16 char;
     * t, r, n and f after a backslash become tab, carriage return, newline and form feed. A
     * backslash before any other character is dropped, so an escaped quote gives a plain quote. A
     * lone trailing backslash runs past the end and throws. Here it only feeds the debug log, and
     * the JSON is parsed from the raw text.
     */
    public static String unescapeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the value by 4 bits: "4e2d" gives 0x4,
                                // then 0x4e, 0x4e2, and finally 0x4e2d.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                // Lower-case letters add 10 plus their offset from 'a', so 'e'
                                // adds 14.
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A non-hex digit ends decoding, and so does input that stops in
                                // the middle of an escape, which throws an index exception.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }

                    }
                    // Four digits give at most 0xFFFF, so the cast to char loses nothing.
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    @Override
    public void handleResponse() {
        // Stays null if reading fails. The substring below then throws, and the response is
        // reported as -200.
        String result = null;
        try {
            // When RequestManager sent the request, the body is already a byte entity in memory,
            // so this read does not touch the network.
            InputStream inputstream = getHttpResponse().getEntity().getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] sBuffer = new byte[1024];
            int readBytes = 0;

            while ((readBytes = inputstream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            inputstream.close();
            sBuffer = content.toByteArray();
            // The body is always decoded as UTF-8.
            result = new String(sBuffer, "utf-8");

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The HTTP status is not looked at, so a body that came with an error status is parsed the
        // same way.
        try {
            // Anything before the first '{' is dropped. A body with no '{' makes indexOf return
            // -1, and substring throws.
            String retC = result.substring(result.indexOf('{'));
            PayPluginHelper.logDebug("response:" + unescapeUnicode(retC));
            JSONObject json = new JSONObject(retC.trim());
            int resCode = 0;
            String resMsg = "";

            // The server sends its code under one of two key pairs, either Chinese or
            // "rescode"/"resmsg". The code must parse as an int.
            if (json.has("结果")) {
                // A code like "1" parses to 1 and goes to the parser, while " 1" or "ok" throws
                // NumberFormatException and ends as -200.
                resCode = Integer.parseInt(json.getString("结果"));
                resMsg = json.getString("结果描述");
            } else {
                resCode = Integer.parseInt(json.getString("rescode"));
                resMsg = json.getString("resmsg");
            }
            // Only -100 and -99 count as errors. Every other code, including other non-zero ones,
            // goes to the parser.
            if (resCode == -100 || resCode == -99) {
                onError(resCode, resMsg, "");
            } else {
                // Success needs no particular code: the parser gets the whole JSON object, code
                // fields included. Its result replaces any earlier one, and setError(false) clears
                // a flag set before.
                parser.parse(json);
                setResult(parser.getResult());
                setError(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing key, a bad code or a parser exception, is
            // reported as -200 with a fixed message.
            onError(-200, "服务器返回异常，请稍后再试", "");
        }

    }
}

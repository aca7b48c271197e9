/*
 * Holds the outcome of one request: the wrapped HTTP reply, an error flag with a numeric code and
 * message, and the parsed ApiResult. RequestManager sets the reply and calls handleResponse. The
 * base version parses nothing, so a plain Response keeps code 0, no error and a null result.
 */
package com.prilalix.net;

import com.prilalix.model.ApiResult;

import org.apache.http.HttpResponse;

/**
 * The reply to one BaseHttpRequest. Code 0 is success; -100 a bad reply, -101 a timeout, -102 a
 * failed connection, -200 a reply that could not be parsed.
 */
public class Response {

    private final BaseHttpRequest request;
    private HttpResponse httpResponse;
    private boolean error;
    private int code;
    private String errorMessage;
    private ApiResult result;

    public Response(BaseHttpRequest request) {
        this.request = request;
    }

    public BaseHttpRequest getRequest() {
        return request;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    /** Reads the HTTP reply; subclasses parse the body. */
    public void handleResponse() {
    }

    public void onError(int code, String message, String data) {
        setError(code, message);
    }

    /**
     * Changes only the flag; the code and message keep their last values.
     */
    public void setError(boolean error) {
        this.error = error;
    }

    public void setError(int code, String message) {
        this.error = true;
        this.code = code;
        this.errorMessage = message;
    }

    public boolean isError() {
        return error;
    }

    /**
     * getCode, getResultCode and getStatus all return this one field, which only setError(int,
     * String) writes.
     */
    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public int getStatus() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    public <T extends ApiResult> T getResult() {
        return (T) result;
    }

    public <T extends ApiResult> T getData() {
        return getResult();
    }
}

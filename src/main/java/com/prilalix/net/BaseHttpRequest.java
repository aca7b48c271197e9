/*
 * A mutable description of a request that RequestManager reads field by field: the URL, the method
 * (GET unless set), one timeout used for both connect and read, the headers, and the form
 * parameters in insertion order. createResponse decides which Response class receives the reply.
 */
package com.prilalix.net;

import android.content.Context;

import com.prilalix.qdpayplugin.model.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP exchange: url, method, timeout, headers and form parameters. RequestManager sends it
 * and hands the reply to the Response that createResponse makes.
 */
public class BaseHttpRequest {

    private final Context context;
    private String url;
    private String method = "GET";
    private int timeout = 60 * 1000;
    private List<NameValue> headers = new ArrayList<NameValue>();
    private final List<NameValue> params = new ArrayList<NameValue>();

    public BaseHttpRequest(Context context) {
        this.context = context;
    }

    /**
     * RequestManager calls this, and it goes through createTask, so a subclass can override either
     * one to supply its own Response type.
     */
    public Response createResponse() {
        return createTask();
    }

    public Response createTask() {
        return new Response(this);
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public List<NameValue> getHeaders() {
        return headers;
    }

    @SuppressWarnings("unchecked")
    public void setHeaders(List headers) {
        // A null list becomes a new empty one, so RequestManager can always iterate it; any other
        // list is kept as given.
        this.headers = headers == null ? new ArrayList<NameValue>() : headers;
    }

    public void addParam(String name, String value) {
        NameValue param = new NameValue();
        param.setName(name);
        param.setValue(value);
        // Duplicates are kept, and each becomes its own name=value pair when encoded.
        params.add(param);
    }

    public List<NameValue> getParams() {
        return params;
    }
}

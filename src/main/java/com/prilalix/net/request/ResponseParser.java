/*
 * Contract for objects that take a JSON reply through parse and expose an ApiResult through
 * getResult.
 */
package com.prilalix.net.request;

import com.prilalix.model.ApiResult;

import org.json.JSONObject;

public interface ResponseParser {

    ApiResult getResult();

    void parse(JSONObject json);

}

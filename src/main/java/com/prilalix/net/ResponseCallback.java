/*
 * Default methods chain onResponse to onSuccess and onRequestError to onFailure, so an implementor
 * overrides either pair; overriding onResponse skips onSuccess.
 */
package com.prilalix.net;

/**
 * Gets every response: onResponse (also named onSuccess) when it came back without error,
 * onRequestError (also named onFailure) otherwise.
 */
public interface ResponseCallback {

    default void onResponse(Response response) {
        onSuccess(response);
    }

    default void onRequestError(Response response) {
        onFailure(response);
    }

    default void onSuccess(Response response) {
    }

    default void onFailure(Response response) {
    }
}

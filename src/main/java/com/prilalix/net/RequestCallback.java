/*
 * Declares nothing of its own, so it is taken wherever a Callback is.
 */
package com.prilalix.net;

public interface RequestCallback extends Callback {
}

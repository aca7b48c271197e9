/*
 * Starts one MiddlewareServer lazily on the port of DebugLog.baseUrl and shares it across every
 * test in the JVM. The method is synchronized so only one is started, and an IOException while
 * starting becomes an AssertionError that fails the calling test.
 */
package com.prilalix;

import com.prilalix.util.DebugLog;

import java.io.IOException;
import java.net.URI;

import stub.MiddlewareServer;

/** The middleware stand-in at the address the build gives the app (system property xqd.server). */
public final class TestServer {

    private static MiddlewareServer server;

    public static synchronized MiddlewareServer get() {
        if (server == null) {
            try {
                server = MiddlewareServer.start(URI.create(DebugLog.baseUrl).getPort());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }
}

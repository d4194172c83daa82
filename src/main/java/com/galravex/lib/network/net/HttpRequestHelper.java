/*
 * Owns the single shared UrlHttpClient and its header interceptor; addHeader and removeHeader
 * change the headers of every later request through that client, and the listener factory set here
 * applies to all of them.
 */
package com.galravex.lib.network.net;

import com.urlhttp.EventListener;
import com.urlhttp.UrlHttpClient;

/**
 * The one client every AbsBaseRequest send uses, with the SDK's header interceptor.
 */
public class HttpRequestHelper {

    private static final HeaderInterceptor HEADER_INTERCEPTOR = new HeaderInterceptor();
    private static final UrlHttpClient CLIENT = new UrlHttpClient();

    static {
        // Added in the static block, so the interceptor is in place before getClient first hands
        // out the client.
        CLIENT.addInterceptor(HEADER_INTERCEPTOR);
    }

    public static UrlHttpClient getClient() {
        return CLIENT;
    }

    public static void addHeader(String key, String value) {
        HEADER_INTERCEPTOR.addHeader(key, value);
    }

    public static void removeHeader(String key) {
        HEADER_INTERCEPTOR.removeHeader(key);
    }

    /**
     * Replaces any earlier factory on the shared client; the example sets the performance module's
     * listener here.
     */
    public static void setEventListenerFactory(EventListener.Factory factory) {
        CLIENT.setEventListenerFactory(factory);
    }
}

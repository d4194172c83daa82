// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.util.ArrayList;
import java.util.List;

public final class UrlHttpClient {

    final List<Interceptor> interceptors = new ArrayList<>();
    EventListener.Factory eventListenerFactory;

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void setEventListenerFactory(EventListener.Factory factory) {
        eventListenerFactory = factory;
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }
}

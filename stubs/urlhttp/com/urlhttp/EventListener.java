// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

public abstract class EventListener {

    public void callStart(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyEnd(Call call, long byteCount) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, Throwable t) {
    }

    public interface Factory {
        /** May return null: the call then reports no events. */
        EventListener create(Call call);
    }
}

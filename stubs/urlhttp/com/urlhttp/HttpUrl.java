// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

public final class HttpUrl {

    public final String url;

    HttpUrl(String url) {
        this.url = url;
    }
}

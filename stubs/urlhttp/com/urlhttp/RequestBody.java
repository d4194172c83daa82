// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.nio.charset.StandardCharsets;

public final class RequestBody {

    private final String contentType;
    private final byte[] bytes;

    private RequestBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static RequestBody create(String contentType, byte[] bytes) {
        return new RequestBody(contentType, bytes);
    }

    public String contentType() {
        return contentType;
    }

    public byte[] bytes() {
        return bytes;
    }

    public String bodyString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class Response {

    public int code;
    public Map<String, List<String>> headers;
    public byte[] body = new byte[0];

    public String bodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}

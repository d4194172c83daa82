// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    public final HttpUrl httpUrl;
    public final String method;
    public final RequestBody requestBody;
    public final Map<String, List<String>> headers;

    private Request(Builder builder) {
        httpUrl = new HttpUrl(builder.url);
        method = builder.method;
        requestBody = builder.body;
        headers = builder.headers;
    }

    public Builder newBuilder() {
        Builder builder = new Builder().url(httpUrl.url).method(method, requestBody);
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            builder.headers.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return builder;
    }

    public static final class Builder {

        private String url;
        private String method = "GET";
        private RequestBody body;
        private final Map<String, List<String>> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder setHeader(String name, String value) {
            headers.keySet().removeIf(name::equalsIgnoreCase);
            List<String> values = new ArrayList<>();
            values.add(value);
            headers.put(name, values);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

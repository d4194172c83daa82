// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Runs a request through the client's interceptors, then over HttpURLConnection. */
public final class Call {

    private static final int TIMEOUT_MS = 15_000;

    private final UrlHttpClient client;
    private final Request request;

    Call(UrlHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Response execute() throws IOException {
        EventListener.Factory factory = client.eventListenerFactory;
        EventListener listener = factory == null ? null : factory.create(this);
        if (listener == null) {
            listener = new EventListener() {
            };
        }
        listener.callStart(this);
        try {
            Response response = new RealChain(0, request, listener).proceed(request);
            listener.callEnd(this);
            return response;
        } catch (IOException e) {
            listener.callFailed(this, e);
            throw e;
        }
    }

    private Response send(Request request, EventListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.httpUrl.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            RequestBody body = request.requestBody;
            if (body != null) {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", body.contentType());
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.bytes().length);
                try (OutputStream out = connection.getOutputStream()) {
                    listener.requestHeadersEnd(this, request);
                    out.write(body.bytes());
                }
            } else {
                connection.connect();
                listener.requestHeadersEnd(this, request);
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            response.headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    response.headers.put(header.getKey(), header.getValue());
                }
            }
            listener.responseHeadersEnd(this, response);
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    response.body = bytes.toByteArray();
                }
            }
            listener.responseBodyEnd(this, response.body.length);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private final class RealChain implements Interceptor.Chain {

        private final int index;
        private final Request request;
        private final EventListener listener;

        RealChain(int index, Request request, EventListener listener) {
            this.index = index;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            if (index == client.interceptors.size()) {
                return send(request, listener);
            }
            return client.interceptors.get(index).intercept(new RealChain(index + 1, request, listener));
        }
    }
}

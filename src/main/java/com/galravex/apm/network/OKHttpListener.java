/*
 * Bridges OkHttp's per-call EventListener callbacks to one HttpEventData per call. The factory
 * returned by get() decides for each call whether to track it; a tracked call gets a listener
 * holding an HttpEventData tagged okHttp with a sequential id. Each callback calls super and then
 * forwards the URL plus what it measured: method and body text at start, server IP on connect,
 * headers, status code and body size. The final end or failure callback triggers reporting.
 */
package com.galravex.apm.network;

import com.galravex.apm.ReportDataManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 用于收集okHttp3请求过程中的信息
 */
public class OKHttpListener extends EventListener {

    private final HttpEventData mHttpEventData;

    public static EventListener.Factory get() {
        // Each call to get() makes its own counter starting at 0, so ids are unique only among
        // listeners from one factory.
        final AtomicLong nextCallId = new AtomicLong();
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                // 不上报的接口不消耗callId
                Request request = call.request();
                boolean isFiltrationUrl = ReportDataManager.get().reportFilter(request.url().toString());
                // Filtered URLs get OkHttp's no-op listener, so they record nothing and do not use
                // up an id.
                if (isFiltrationUrl) {
                    return EventListener.NONE;
                } else {
                    long callId = nextCallId.getAndIncrement();
                    return new OKHttpListener(callId);
                }
            }
        };
    }

    private OKHttpListener(long callId) {
        mHttpEventData = new HttpEventData(callId, HttpEventData.CALL_TAG_OK_HTTP);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.request();
        RequestBody requestBody = call.request().body();
        String body;
        // Multipart bodies are rendered part by part; other bodies are read whole as text, and a
        // null body gives "".
        if (requestBody instanceof MultipartBody) {
            body = multipartBody2String((MultipartBody) requestBody);
        } else {
            body = requestBody2String(requestBody);
        }
        mHttpEventData.callStart(request.url().toString(), request.method(), body);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // This is the resolved server address once the connection is set up; connectFailed records
        // the attempted address in the same way.
        String ip = inetSocketAddress.getAddress().getHostAddress();
        mHttpEventData.connectEnd(call.request().url().toString(), ip);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        String ip = inetSocketAddress.getAddress().getHostAddress();
        mHttpEventData.connectFailed(call.request().url().toString(), ip);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // toMultimap gives a map of name to value list, the shape that HttpEventData turns into
        // JSON.
        mHttpEventData.requestHeadersEnd(call.request().url().toString(), request.headers().toMultimap());
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        mHttpEventData.responseHeadersEnd(call.request().url().toString(), response.code());
    }

    @Override
    public void responseBodyEnd(Call call, long bodySize) {
        super.responseBodyEnd(call, bodySize);
        mHttpEventData.responseBodyEnd(call.request().url().toString(), bodySize);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        mHttpEventData.callEnd(call.request().url().toString());
    }

    /**
     * 执行失败
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        mHttpEventData.callFailed(call.request().url().toString());
    }

    /**
     * Copies the body into an okio Buffer through writeTo and decodes it with the charset named by
     * the content type, or with the platform default when the type names none. UTF-8 is used only
     * when the body has no content type at all, and any IOException gives "".
     */
    private String requestBody2String(RequestBody requestBody) {
        if (requestBody == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        try {
            Charset charset = StandardCharsets.UTF_8;
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(Charset.defaultCharset());
            }
            return buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a text view of each part: its header lines as name:value, a Content-Type line, a
     * Content-Length line when the length is known, and then the body text, each ended by CRLF.
     * For a part with one header and the 1-byte body "x", that is the header line, the type line,
     * "Content-Length:1" and "x".
     */
    private String multipartBody2String(MultipartBody multiBody) {
        StringBuilder stringBuilder = new StringBuilder();
        for (MultipartBody.Part part : multiBody.parts()) {
            Headers headers = part.headers();
            boolean isFormData = false;
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    stringBuilder.append(headers.name(i)).append(":").append(headers.value(i)).append("\r\n");
                }
            }
            RequestBody body = part.body();
            MediaType mediaType = body.contentType();
            if (mediaType != null) {
                stringBuilder.append("Content-Type:").append(mediaType).append("\r\n");
                isFormData = "multipart/form-data".equals(mediaType.toString());
            }

            try {
                long contentLength = body.contentLength();
                // OkHttp uses -1 for an unknown length, and no line is written in that case; an
                // IOException here only skips the line.
                if (contentLength != -1L) {
                    stringBuilder.append("Content-Length:").append(contentLength).append("\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Body text is left out only when the part's type string is exactly
            // "multipart/form-data", with no parameters.
            if (!isFormData) {
                stringBuilder.append(requestBody2String(body)).append("\r\n");
            }
        }
        return stringBuilder.toString();
    }
}

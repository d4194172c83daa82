/*
 * Builds the SDK's HTTP requests, sends them on a shared thread pool, and hands the answers back
 * on the main thread. Each public send method turns its parameters into a request: a query string,
 * form, JSON, multipart or signed Log Service log group. It passes a Callable to send, which runs
 * it through HttpRequestHelper's client, turns the response into a ResponseBean and calls deliver.
 * The callback is read once when send starts, and its generic type decides how the body is parsed,
 * so setCallBack must come before the send.
 */
package com.galravex.lib.network.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of every request: the url is setBaseUrl() + setUrl(). Each send runs on a background thread
 * and calls back on the main thread.
 */
public abstract class AbsBaseRequest {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so sends run at once and finish
     * in no fixed order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String JSON = "application/json";

    /**
     * Captured when a send starts; replacing it later doesn't affect requests already started.
     */
    private CallBack<?> mCallBack;

    public abstract String setBaseUrl();

    public abstract String setUrl();

    public <T> void setCallBack(CallBack<T> callBack) {
        mCallBack = callBack;
    }

    public void sendGetRequest() {
        sendGetRequest(null);
    }

    public void sendGetRequest(Map<String, ?> params) {
        // Params are appended by formEncode, for example {a=1, b=x y} gives ?a=1&b=x+y; null or
        // empty params leave the url bare.
        String url = url();
        if (params != null && !params.isEmpty()) {
            url += "?" + formEncode(params);
        }
        Request request = new Request.Builder().url(url).method("GET", null).build();
        // The request is built now, on the caller's thread; only the call itself is deferred.
        send(() -> request, false);
    }

    public void sendPostRequest() {
        sendPostRequest(null);
    }

    public void sendPostRequest(Map<String, ?> params) {
        // Null params post an empty form body.
        String form = params == null ? "" : formEncode(params);
        Request request = post(url(), "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
        send(() -> request, false);
    }

    public void sendPostJsonRequest(Map<String, ?> params) {
        // The whole map becomes one JSON object as the body.
        byte[] json = JsonConverter.objectToJson(params).getBytes(StandardCharsets.UTF_8);
        Request request = post(url(), JSON + "; charset=utf-8", json);
        send(() -> request, false);
    }

    /** multipart/form-data in the map's order; a File value becomes a file part (OSS PostObject). */
    public void sendFilePostRequest(Map<String, ?> params) {
        // A random boundary is very unlikely to appear inside a field value or the file bytes.
        String boundary = UUID.randomUUID().toString();
        // Built inside the Callable so the file is read on the pool thread; an IOException there
        // ends as a defeat in send rather than a crash.
        send(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object value = e.getValue();
                // Each part starts with the boundary line and its field name; a file part adds its
                // file name and an octet-stream type.
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
                if (value instanceof File) {
                    head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
                }
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                if (value instanceof File) {
                    try (InputStream in = new FileInputStream((File) value)) {
                        byte[] buffer = new byte[8192];
                        // Copies the file in 8 KB chunks into the in-memory body, so the whole
                        // file is held in memory before sending.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    // Other values are written as String.valueOf, so a null value becomes the text
                    // null.
                    out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The boundary followed by -- closes the body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return post(url(), "multipart/form-data; boundary=" + boundary, out.toByteArray());
        }, true);
    }

    /** One log row; nested maps are written as JSON text. Callers only pass false. */
    public void sendAliYunPostRequest(Map<String, Object> params, boolean unused) {
        List<JsonObject> logs = new ArrayList<>();
        // The map goes to JSON text and back to a JsonObject so it takes the same path as the
        // row-list overload.
        logs.add(JsonParser.parseString(JsonConverter.objectToJson(params)).getAsJsonObject());
        putLogs(logs);
    }

    /** Each entry is one row's JSON. */
    public void sendAliYunPostRequest(List<String> params) {
        List<JsonObject> logs = new ArrayList<>();
        for (String row : params) {
            // A row that isn't a JSON object throws here, on the caller's thread, before anything
            // is sent.
            logs.add(JsonParser.parseString(row).getAsJsonObject());
        }
        putLogs(logs);
    }

    private void putLogs(List<JsonObject> rows) {
        List<Map<String, String>> logs = new ArrayList<>();
        for (JsonObject row : rows) {
            Map<String, String> log = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                JsonElement v = e.getValue();
                // Log fields hold only strings: primitives become their text, objects and arrays
                // their JSON, for example {"a":1,"b":{"c":2}} gives a=1 and b={"c":2}.
                log.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            logs.add(log);
        }
        // The group wraps the rows with an empty topic and an empty source.
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("__topic__", "");
        group.put("__source__", "");
        group.put("__logs__", logs);
        // The body is fixed here, outside the Callable, because its MD5 and byte length are part
        // of what is signed.
        byte[] body = JsonConverter.objectToJson(group).getBytes(StandardCharsets.UTF_8);

        String url = url();
        // Signed on the background thread: a missing secret (no STS token yet) is a defeat, not a crash.
        send(() -> {
            // English names in GMT; a new formatter is made per call because SimpleDateFormat
            // isn't thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String md5 = md5Hex(body);
            Map<String, String> logHeaders = new LinkedHashMap<>();
            logHeaders.put("x-log-apiversion", "0.6.0");
            logHeaders.put("x-log-signaturemethod", "hmac-sha1");
            // The byte length of the body exactly as sent.
            logHeaders.put("x-log-bodyrawsize", String.valueOf(body.length));
            // The token and keys are read on the pool thread at send time, so values set after
            // sendAliYunPostRequest was called are still used.
            logHeaders.put("x-acs-security-token", SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
            // Signs the same header values that are then set on the request; the resource is the
            // url's raw path, without the query.
            String toSign = stringToSign("POST", md5, JSON, date, logHeaders, URI.create(url).getRawPath());
            Request.Builder builder = new Request.Builder().url(url).method("POST", RequestBody.create(JSON, body));
            for (Map.Entry<String, String> e : logHeaders.entrySet()) {
                builder.setHeader(e.getKey(), e.getValue());
            }
            // Authorization is LOG, the access key id, a colon, then the Base64 HMAC-SHA1 of the
            // string to sign under the key secret.
            builder.setHeader("Content-MD5", md5)
                    .setHeader("Content-Type", JSON)
                    .setHeader("Date", date)
                    .setHeader("Authorization", "LOG " + SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID() + ":"
                            + hmacSha1(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET(), toSign));
            return builder.build();
        }, true);
    }

    /** Log Service string-to-sign: verb, Content-MD5, Content-Type, Date, sorted x-log-/x-acs- headers, resource. */
    static String stringToSign(String verb, String md5, String contentType, String date,
                               Map<String, String> headers, String resource) {
        // Verb, MD5, type and date each end in a newline, then the sorted headers as name:value
        // lines, then the resource.
        StringBuilder sb = new StringBuilder(verb).append('\n').append(md5).append('\n')
                .append(contentType).append('\n').append(date).append('\n');
        // TreeMap orders the header names by natural String order, for example
        // x-acs-security-token before x-log-apiversion.
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Names are lower-cased before filtering and sorting, so X-Log-A and x-log-a are
            // treated alike; other headers are left out of the signature.
            String name = e.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-log-") || name.startsWith("x-acs-")) {
                sorted.put(name, e.getValue());
            }
        }
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The resource ends the string with no trailing newline.
        return sb.append(resource).toString();
    }

    private static String md5Hex(byte[] body) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                // Two upper-case hex digits per byte; for a negative byte Formatter prints its
                // unsigned value, so -1 gives FF.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked errors become unchecked; since this runs inside send's Callable they end as
            // a defeat.
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 signature on one line, as a header value needs.
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String url() {
        // Plain concatenation: no slash is added or removed between base and path.
        return setBaseUrl() + setUrl();
    }

    private static Request post(String url, String contentType, byte[] body) {
        return new Request.Builder().url(url).method("POST", RequestBody.create(contentType, body)).build();
    }

    private static String formEncode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // URLEncoder uses form encoding, so spaces become + and a null value becomes the
                // text null.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support UTF-8, so this isn't expected to run.
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    /**
     * SDK endpoints succeed on HTTP 2xx with body code 200; Aliyun sends on HTTP 2xx alone, with the
     * HTTP status as the bean's code.
     */
    private void send(Callable<Request> request, boolean aliyun) {
        // The callback and its parse type are captured on the caller's thread before the task is
        // queued.
        final CallBack<?> callBack = mCallBack;
        final Type type = beanType(callBack);
        EXECUTOR.execute(() -> {
            boolean success;
            ResponseBean<?> bean;
            try {
                Response response = HttpRequestHelper.getClient().newCall(request.call()).execute();
                // 2xx means codes 200 to 299.
                boolean ok = response.code >= 200 && response.code < 300;
                if (aliyun) {
                    // In aliyun mode the raw body becomes the bean's message with the HTTP code,
                    // so a 401 becomes a defeat with code 401 and the server's text.
                    bean = new ResponseBean<>(response.code, response.bodyString());
                    success = ok;
                } else {
                    bean = parse(response, type);
                    // Both must hold: HTTP 200 with body code 500 is a defeat carrying the parsed
                    // bean, and HTTP 500 with body code 200 also fails.
                    success = ok && bean.getCode() == 200;
                }
            } catch (Exception e) {
                // Any exception, from building the request, connecting, reading or signing, gives
                // code -1 with the exception text as message.
                bean = new ResponseBean<>(-1, "request failed: " + e);
                success = false;
            }
            // The callback is called exactly once per send, whether the request succeeded or not.
            deliver(success, bean, callBack);
        });
    }

    private static ResponseBean<?> parse(Response response, Type type) {
        try {
            // Both a thrown parse error and a null result fall through to the -1 bean, which keeps
            // the HTTP code in its message.
            ResponseBean<?> bean = JsonConverter.jsonToObject(response.bodyString(), type);
            if (bean != null) {
                return bean;
            }
        } catch (RuntimeException ignored) {
            // falls through to the "not JSON" bean
        }
        return new ResponseBean<>(-1, "HTTP " + response.code + ", response is not JSON {code, msg, data}");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean success, ResponseBean bean, CallBack callBack) {
        // With no callback the answer is dropped, although the request was still sent.
        if (callBack == null) {
            return;
        }
        // Posted to the main looper, so callbacks run on the main thread, and in Robolectric only
        // when that looper is run.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callBack.onRequestSuccess(bean);
            } else {
                callBack.onRequestDefeat(bean);
            }
        });
    }

    /** CallBack<ResponseBean<X>> parses data as X; a raw or other CallBack parses a plain ResponseBean. */
    private static Type beanType(CallBack<?> callBack) {
        // Only the callback's direct superclass is looked at; for an anonymous new
        // CallBack<ResponseBean<LoginBean>>() {} its argument ResponseBean<LoginBean> becomes the
        // parse type.
        if (callBack != null && callBack.getClass().getGenericSuperclass() instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) callBack.getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType
                    && ((ParameterizedType) arg).getRawType() == ResponseBean.class) {
                return arg;
            }
        }
        // A raw CallBack, one extending a non-generic subclass, or a type argument other than
        // ResponseBean<...> all parse as a plain ResponseBean.
        return ResponseBean.class;
    }

    /**
     * Both methods do nothing by default, so a subclass overrides only what it needs; a T of
     * ResponseBean<X> makes the body's data parse as X.
     */
    public abstract static class CallBack<T> {

        public void onRequestSuccess(T data) {
        }

        public void onRequestDefeat(ResponseBean data) {
        }
    }
}

// Stand-in for the servers that can't be had here: the SDK backend, Aliyun Log Service and Aliyun OSS.
package com.galravex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** A plain HTTP server (backend, STS, upload policy, OSS) and an HTTPS server (Log Service) on 127.0.0.1. */
public class StandInServer {

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private HandshakeCertificates clientTrust;
    final Backend backend = new Backend(this);
    final Aliyun aliyun = new Aliyun(this);
    /** Every issued AccessKeyId with its secret, and every issued security token with its AccessKeyId. */
    final Map<String, String> secrets = new ConcurrentHashMap<>();
    final Map<String, String> securityTokens = new ConcurrentHashMap<>();

    public void start() throws IOException {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        clientTrust = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        https.useHttps(serverCerts.sslSocketFactory(), false);
        http.setDispatcher(dispatcher(false));
        https.setDispatcher(dispatcher(true));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http.start(local, 0);
        https.start(local, 0);
    }

    public void shutdown() throws IOException {
        http.shutdown();
        https.shutdown();
    }

    /** http://127.0.0.1:port, with no trailing slash: every HttpConstant url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getPort();
    }

    public int httpsPort() {
        return https.getPort();
    }

    /** Trusts the Log Service's certificate: for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory clientSslSocketFactory() {
        return clientTrust.sslSocketFactory();
    }

    /** The rows that PutLogs accepted for a log store, oldest first. */
    public List<Map<String, String>> rows(String logStore) {
        return aliyun.rows(logStore);
    }

    /** The files that PostObject accepted, by key. */
    public Map<String, byte[]> ossFiles() {
        return aliyun.files;
    }

    /** The last SMS code sent to a phone (or to a uid for sendSmsInId), or null. */
    public String smsCode(String phone) {
        return backend.codes.get(phone);
    }

    /** The accounts by user name. */
    public Map<String, Backend.Account> accounts() {
        return backend.accounts;
    }

    /** Marks an order paid: billing is not rebuilt, so only a test does this. */
    public void markPaid(String orderNo) {
        backend.orders.put(orderNo, "paid");
    }

    private Dispatcher dispatcher(boolean logService) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] body = request.getBody().readByteArray();
                String path = request.getRequestUrl().encodedPath();
                MockResponse response;
                try {
                    if (logService) {
                        response = aliyun.putLogs(request, body);
                    } else if (path.equals("/api/v1/app/stsToken")) {
                        response = stsToken();
                    } else if (path.equals("/api/v1/app/upolicy")) {
                        response = uploadPolicy();
                    } else if (path.startsWith("/oss/")) {
                        response = aliyun.postObject(request, body);
                    } else {
                        response = backend.dispatch(path, params(request, body), request.getHeader("X-Token"));
                    }
                } catch (RuntimeException | IOException e) {
                    // A request that makes the handling throw, such as a body that is not JSON,
                    // gets 400 with the exception text as a plain body. Log Service and OSS would
                    // instead answer with their JSON or XML error bodies.
                    response = new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                }
                System.out.println("[stand-in] " + request.getMethod() + " " + request.getPath() + " -> " + response.getStatus());
                return response;
            }
        };
    }

    private MockResponse stsToken() {
        String keyId = "STS." + random(8);
        String secret = random(16);
        String token = random(24);
        // The key and token are kept until shutdown and never expire, unlike Alibaba Cloud STS
        // credentials, which stop working at their expiration time.
        secrets.put(keyId, secret);
        securityTokens.put(token, keyId);
        // The SDK builds "https://" + project + "." + endpoint. The user info "log.aliyuncs.com@" puts
        // the Log Service's host name in that url, so the SDK's blacklist keeps PutLogs calls out of
        // the rows, as it does for the real service; the connection goes to 127.0.0.1.
        return ok(map("accessKeyId", keyId, "accessKeySecret", secret, "securityToken", token,
                "project", "log.aliyuncs.com@127", "endpoint", "0.0.1:" + httpsPort(), "logStore", Aliyun.LOG_STORE));
    }

    private MockResponse uploadPolicy() {
        String keyId = "OSS." + random(8);
        String secret = random(16);
        secrets.put(keyId, secret);
        String policyJson = "{\"expiration\":\"2099-01-01T00:00:00.000Z\",\"conditions\":[[\"starts-with\",\"$key\",\"crash/\"]]}";
        String policy = Base64.getEncoder().encodeToString(policyJson.getBytes(StandardCharsets.UTF_8));
        // The SDK posts to the endpoint itself and joins endpoint + key for the log url.
        return ok(map("ossAccessKeyId", keyId, "policy", policy, "signature", hmacSha1(secret, policy),
                "key", "crash/{filename}", "endpoint", baseUrl() + "/oss/"));
    }

    static Map<String, String> params(RecordedRequest request, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String type = String.valueOf(request.getHeader("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type.contains("x-www-form-urlencoded") && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static MockResponse ok(Object data) {
        return answer(200, "ok", data);
    }

    static MockResponse answer(int code, String msg, Object data) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(map("code", code, "msg", msg, "data", data)));
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String digits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    static String hmacSha1(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

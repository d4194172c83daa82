// Stand-in for Aliyun Log Service (PutLogs) and Aliyun OSS (PostObject), which can't be had here.
package com.galravex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class Aliyun {

    static final String LOG_STORE = "apm";
    private static final Pattern PUT_LOGS = Pattern.compile("/logstores/([^/]*)/shards/lb");
    private static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final StandInServer server;
    private final Map<String, List<Map<String, String>>> rows = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Aliyun(StandInServer server) {
        this.server = server;
    }

    List<Map<String, String>> rows(String logStore) {
        List<Map<String, String>> store = rows.getOrDefault(logStore, Collections.emptyList());
        synchronized (store) {
            return new ArrayList<>(store);
        }
    }

    MockResponse putLogs(RecordedRequest request, byte[] body) {
        Matcher path = PUT_LOGS.matcher(request.getRequestUrl().encodedPath());
        if (!"POST".equals(request.getMethod()) || !path.matches()) {
            return error(404, "NotFound", "no such api");
        }
        String keyId = server.securityTokens.get(String.valueOf(request.getHeader("x-acs-security-token")));
        if (keyId == null) {
            return error(401, "Unauthorized", "unknown security token");
        }
        StringBuilder toSign = new StringBuilder("POST\n")
                .append(header(request, "Content-MD5")).append('\n')
                .append(header(request, "Content-Type")).append('\n')
                .append(header(request, "Date")).append('\n');
        Map<String, String> signed = new TreeMap<>();
        for (String name : request.getHeaders().names()) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("x-log-") || lower.startsWith("x-acs-")) {
                signed.put(lower, header(request, name).trim());
            }
        }
        for (Map.Entry<String, String> e : signed.entrySet()) {
            toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The Date header only enters the signed text and its age is never checked, unlike Log
        // Service, which refuses a request whose time is too far from its own.
        toSign.append(request.getPath());
        String expected = "LOG " + keyId + ":" + StandInServer.hmacSha1(server.secrets.get(keyId), toSign.toString());
        if (!expected.equals(request.getHeader("Authorization"))) {
            return error(401, "SignatureNotMatch", "signature mismatch");
        }
        JsonObject group = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        List<Map<String, String>> store = rows.computeIfAbsent(path.group(1), k -> Collections.synchronizedList(new ArrayList<>()));
        for (JsonElement log : group.getAsJsonArray("__logs__")) {
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : log.getAsJsonObject().entrySet()) {
                row.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            store.add(row);
        }
        return new MockResponse().setResponseCode(200).setHeader("x-log-requestid", StandInServer.random(8));
    }

    MockResponse postObject(RecordedRequest request, byte[] body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        MultipartReader reader = new MultipartReader(
                ResponseBody.create(body, MediaType.get(String.valueOf(request.getHeader("Content-Type")))));
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
            Matcher name = FIELD_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
            String field = name.find() ? name.group(1) : "";
            if (field.equals("file")) {
                file = part.body().readByteArray();
            } else {
                fields.put(field, part.body().readUtf8());
            }
        }
        String secret = server.secrets.get(String.valueOf(fields.get("OSSAccessKeyId")));
        String policy = fields.get("policy");
        // Only the policy's signature is checked. Its expiration and conditions are not, unlike
        // OSS, which refuses an upload past the expiration or with a key that breaks a condition
        // such as starts-with.
        if (secret == null || policy == null || !StandInServer.hmacSha1(secret, policy).equals(fields.get("Signature"))) {
            return ossError(403, "SignatureDoesNotMatch");
        }
        if (file == null || fields.get("key") == null) {
            return ossError(400, "InvalidArgument");
        }
        files.put(fields.get("key"), file);
        return new MockResponse().setResponseCode(204);
    }

    private static String header(RecordedRequest request, String name) {
        String value = request.getHeader(name);
        return value == null ? "" : value;
    }

    private static MockResponse error(int status, String code, String message) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody(StandInServer.GSON.toJson(StandInServer.map("errorCode", code, "errorMessage", message)));
    }

    private static MockResponse ossError(int status, String code) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>");
    }
}

/*
 * Robolectric tests that run the network request classes against a local MockWebServer and check
 * both what goes over the wire and which callback fires. setUp points every host in HttpConstant
 * at the one server, and serve() installs a dispatcher that answers every path alike. The
 * callbacks push results into a shared list, and awaitResult() pops them in order on the test
 * thread. Because several request kinds share the server, take() drops recorded requests until one
 * matches a path prefix. The tests cover form and query encoding, routing of pay requests by pay
 * type, the success rule, the token header, the multipart crash upload and the signed log-store
 * post, whose signature the test recomputes.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galravex.apm.bean.AlyPolicy;
import com.galravex.apm.request.ReportDataRequest;
import com.galravex.apm.request.TrackRequestHelper;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.request.CheckTokenRequest;
import com.galravex.login.request.CodeRegisterRequest;
import com.galravex.login.request.LoginRequest;
import com.galravex.login.sp.LoginSp;
import com.galravex.pay.bean.PayResponseBean;
import com.galravex.pay.request.PayRequest;
import com.galravex.pay.request.PayStatusRequest;
import com.galravex.pay.request.PayTypesRequest;
import com.galravex.pay.utils.PayWayConstants;
import com.galravex.security.bean.AlBean;
import com.galravex.security.request.AlAntipluginRequest;
import com.galravex.security.request.AppParamRequest;
import com.galravex.testutil.TestUtil;
import com.urlhttp.json.JsonConverter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseRequestTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server and
     * request queue, and tearDown shuts that server down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled from callback threads and drained oldest first by awaitResult. An entry is the
     * "success" marker, a parsed bean, or what a defeat callback recorded.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        String url = server.url("").toString().replaceAll("/$", "");
        // The chained assignment sets all four hosts to the same server, so login, security, track
        // and appraisal requests arrive together and differ only by path.
        HttpConstant.baseURL = HttpConstant.Ali_SECURITY = HttpConstant.trackUrl = HttpConstant.appraisalUrl = url;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Replaces the dispatcher, so every later request gets this status and body whatever its path.
     * Calling it again partway through a test changes the answer only for requests sent after
     * that.
     */
    private void serve(int status, String body) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(status).setBody(body);
            }
        });
    }

    /**
     * On defeat, this records the ResponseBean only when the callback runs on the main looper and
     * records "off main" otherwise. A later cast of the result to ResponseBean therefore also
     * proves main-thread delivery, because casting the string would throw ClassCastException.
     */
    private <T> AbsBaseRequest.CallBack<T> record() {
        return new AbsBaseRequest.CallBack<T>() {
            @Override
            public void onRequestSuccess(T data) {
                results.add("success");
            }

            @Override
            public void onRequestDefeat(ResponseBean data) {
                results.add(Looper.myLooper() == Looper.getMainLooper() ? data : "off main");
            }
        };
    }

    /**
     * Waits until some callback has added a result and then removes the oldest one. Each send must
     * be matched by exactly one call here, or a later call reads a leftover entry.
     */
    private Object awaitResult() {
        TestUtil.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Requests are taken in arrival order, and those whose path lacks the prefix are consumed and
     * dropped. Each take waits up to ten seconds.
     */
    private RecordedRequest take(String path) throws InterruptedException {
        while (true) {
            RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
    }

    @Test
    public void requestClassesSendTheirMethodAndBodyAndParseTheirBeans() throws Exception {
        serve(200, "{\"code\":200,\"data\":{\"username\":\"ann\",\"user_cancel\":1,\"token\":\"t\"}}");
        LoginRequest login = new LoginRequest();
        login.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<LoginBean> data) {
                results.add(data.getData());
            }
        });
        // LinkedHashMap keeps insertion order so the encoded body can be compared as one string.
        // The StringBuilder value checks that a value which is not a String is sent as its text,
        // here 5.
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("account", "a b&c");
        form.put("n", new StringBuilder("5"));
        login.sendPostRequest(form);
        LoginBean bean = (LoginBean) awaitResult();
        assertEquals("ann", bean.getUserName());
        assertEquals(Integer.valueOf(1), bean.getUser_cancel());
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /api/user/v4a/loginv2", r.getMethod() + " " + r.getPath());
        // Form encoding turns the space into + and & into %26, so the raw value "a b&c" appears as
        // a+b%26c.
        assertEquals("account=a+b%26c&n=5", r.getBody().readUtf8());

        serve(200, "{\"code\":200,\"data\":{\"saf_appid\":\"s1\",\"switch\":1,\"yidun_switch\":1,\"yidun_appid\":\"y\"}}");
        AlAntipluginRequest al = new AlAntipluginRequest();
        al.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<AlBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<AlBean> data) {
                results.add(data.getData());
            }
        });
        Map<String, String> query = new LinkedHashMap<>();
        query.put("uid", "1 2");
        al.sendGetRequest(query);
        AlBean alBean = (AlBean) awaitResult();
        assertEquals("s1 1 1 y", alBean.getSaf_appid() + " " + alBean.getSwitch() + " " + alBean.getYdSwitch() + " " + alBean.getYdAppId());
        r = server.takeRequest();
        // The GET parameter is encoded into the query string the same way, so "1 2" becomes
        // uid=1+2.
        assertEquals("GET /api/user/checkSecurity?uid=1+2", r.getMethod() + " " + r.getPath());

        // A code 500 answer is enough here, because only the outgoing policy request is checked
        // and no callback result is awaited.
        serve(200, "{\"code\":500}");
        new TrackRequestHelper().alyPolicyRequest(new File[]{new File("a.log")});
        r = take("/api/v1/app/upolicy");
        // The policy request is sent as UTF-8 JSON whose only field is multi with the value
        // "false", here given a single file.
        assertEquals("application/json; charset=utf-8 {\"multi\":\"false\"}", r.getHeader("Content-Type") + " " + r.getBody().readUtf8());
    }

    @Test
    public void payOrdersFor22And24GoToUnionPayAndAllElseToPayHost() throws Exception {
        serve(200, "{\"code\":200,\"data\":{\"mweb_url\":\"w\"}}");
        try (MockWebServer union = new MockWebServer()) {
            // Both servers share one dispatcher, so the union-pay host returns the same mweb_url
            // body. Only the two request counts show which host each request used.
            union.setDispatcher(server.getDispatcher());
            HttpConstant.baseURL_pay = HttpConstant.baseURL;
            HttpConstant.baseURL_union_pay = union.url("").toString().replaceAll("/$", "");
            AbsBaseRequest[] requests = {new PayRequest(), new PayRequest(), new PayRequest(), new PayStatusRequest(), new PayTypesRequest()};
            int[] types = {22, 24, 1, 22, 24};
            StringBuilder counts = new StringBuilder();
            for (int i = 0; i < requests.length; i++) {
                // PAY_TYPE is set before each send, paired by index with the request in the array.
                PayWayConstants.INSTANCE.setPAY_TYPE(types[i]);
                requests[i].setCallBack(new AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                    @Override
                    public void onRequestSuccess(ResponseBean<PayResponseBean> data) {
                        results.add(data.getData().getMWeb_url());
                    }
                });
                requests[i].sendPostRequest();
                assertEquals("w", awaitResult());
                counts.append(union.getRequestCount()).append(server.getRequestCount()).append(' ');
            }
            // Each pair is the union count followed by the pay-host count after that step. 10 and
            // 20 show that the PayRequests with types 22 and 24 went to the union host. 21 shows
            // the PayRequest with type 1 went to the pay host. 22 and 23 show that
            // PayStatusRequest and PayTypesRequest went to the pay host even with types 22 and 24.
            assertEquals("10 20 21 22 23 ", counts.toString());
        }
    }

    @Test
    public void successNeedsHttp2xxAndBodyCode200() {
        // An HTTP 503 whose body still says code 200 ends in a defeat, and that defeat keeps the
        // body's code and msg. Success therefore needs both the 2xx status and body code 200.
        serve(503, "{\"code\":200,\"msg\":\"busy\"}");
        AppParamRequest request = new AppParamRequest();
        request.setCallBack(record());
        request.sendPostRequest();
        ResponseBean bean = (ResponseBean) awaitResult();
        assertEquals("200 busy", bean.getCode() + " " + bean.getMsg());

        // A body that is not JSON gives a defeat whose code is -1.
        serve(200, "<html>");
        request.sendPostRequest();
        assertEquals(-1, ((ResponseBean) awaitResult()).getCode());
    }

    @Test
    public void loginTokenHeaderFollowsSaveAndClear() throws Exception {
        serve(200, "{\"code\":500}");
        // The application context is registered before LoginSp stores anything.
        SDKContextHolder.init(RuntimeEnvironment.getApplication());
        LoginSp.INSTANCE.saveLoginInfo("u1", "tok-1", "cs");
        CheckTokenRequest request = new CheckTokenRequest();
        request.setCallBack(record());
        request.sendPostRequest();
        awaitResult();
        // The same request object is sent again after clearing, which shows the X-Token header
        // follows what LoginSp holds at each send.
        assertEquals("tok-1", take("/api/user/v4a/checkToken").getHeader("X-Token"));

        LoginSp.INSTANCE.clearLogin();
        request.sendPostRequest();
        awaitResult();
        // Once the login is cleared, the header is absent altogether rather than sent empty.
        assertNull(take("/api/user/v4a/checkToken").getHeader("X-Token"));
    }

    @Test
    public void defeatCarriesServerCodeAndRefusedConnectionDefeatsOnMain() throws Exception {
        // A 200 response whose body code is not 200 is delivered as a defeat that keeps the
        // server's code and msg, for example 20054 with "registered".
        serve(200, "{\"code\":20054,\"msg\":\"registered\"}");
        CodeRegisterRequest request = new CodeRegisterRequest();
        request.setCallBack(record());
        request.sendPostRequest(Map.of("phone", "13800000000"));
        ResponseBean bean = (ResponseBean) awaitResult();
        assertEquals("20054 registered", bean.getCode() + " " + bean.getMsg());

        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the next send meets a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The same request object then goes to the dead port, which shows baseURL is read at send
        // time.
        HttpConstant.baseURL = "http://127.0.0.1:" + port;
        request.sendPostRequest();
        // A refused connection ends in code -1. Because record() was used, the cast also shows the
        // defeat ran on the main looper.
        assertEquals(-1, ((ResponseBean) awaitResult()).getCode());
    }

    @Test
    public void crashUploadIsMultipartInMapOrderWithFilePart() throws Exception {
        serve(403, "denied");
        File file = File.createTempFile("crash", ".log");
        Files.write(file.toPath(), "boom".getBytes());
        // The endpoint is trackUrl + /oss so the upload lands on the mock server. The key carries
        // a {filename} placeholder, which the upload fills with the file's name.
        AlyPolicy policy = JsonConverter.jsonToObject("{\"ossAccessKeyId\":\"id\",\"policy\":\"p\",\"signature\":\"s\","
                + "\"key\":\"crash/{filename}\",\"endpoint\":\"" + HttpConstant.trackUrl + "/oss\"}", AlyPolicy.class);
        new TrackRequestHelper().uploadCrashFile(policy, new File[]{file});
        RecordedRequest r = take("/oss");
        String body = r.getBody().readUtf8();
        assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String n = file.getName();
        // Each boundary line together with its Content-Disposition prefix is replaced by |, so the
        // regex checks the parts in order whatever the boundary is. The order is OSSAccessKeyId,
        // policy, Signature, key with the temp file's name filled in, then the file part as
        // application/octet-stream with its bytes, then the closing boundary.
        assertTrue(body, body.replaceAll("--[-\\w]+\r\nContent-Disposition: form-data; ", "|").matches(
                "\\|name=\"OSSAccessKeyId\"\r\n\r\nid\r\n\\|name=\"policy\"\r\n\r\np\r\n\\|name=\"Signature\"\r\n\r\ns\r\n"
                + "\\|name=\"key\"\r\n\r\ncrash/" + n + "\r\n\\|name=\"file\"; filename=\"" + n
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\nboom\r\n--[-\\w]+--\r\n"));
    }

    @Test
    public void putLogsIsSignedSoTheServerCanRecomputeAndItsDefeatCarriesHttpStatus() throws Exception {
        serve(401, "{\"errorCode\":\"Unauthorized\"}");
        ReportDataRequest request = new ReportDataRequest();
        request.setCallBack(record());
        // event_content is a nested map, and the expected body below shows it sent as a JSON
        // string inside the row.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("event_type", "crash");
        row.put("event_content", Map.of("a", 1));
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(""); // no STS token yet: a defeat, not a crash
        request.sendAliYunPostRequest(row, false);
        assertEquals(-1, ((ResponseBean) awaitResult()).getCode());
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID("AKID");
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET("secret");
        SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN("sts");
        SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM("renewed"); // a token refresh names another log store
        request.sendAliYunPostRequest(row, false);
        // Unlike the other defeats, this one carries the HTTP status 401 as its code instead of
        // -1.
        assertEquals(401, ((ResponseBean) awaitResult()).getCode());

        // take returns the first request under /logstores/, and it is the one for the renewed
        // store. So the earlier attempt with an empty secret sent no request there.
        RecordedRequest r = take("/logstores/");
        assertEquals("/logstores/renewed/shards/lb", r.getPath());
        byte[] body = r.getBody().readByteArray();
        // Rows are wrapped in __logs__ with empty __topic__ and __source__ fields.
        assertEquals("{\"__topic__\":\"\",\"__source__\":\"\",\"__logs__\":[{\"event_type\":\"crash\",\"event_content\":\"{\\\"a\\\":1}\"}]}",
                new String(body, "UTF-8"));
        // Content-MD5 is the uppercase hex MD5 of the exact body bytes.
        String md5 = ByteString.of(body).md5().hex().toUpperCase();
        assertEquals(md5, r.getHeader("Content-MD5"));
        // Header names are lowercased, and the TreeMap sorts them, which is the order the string
        // to sign uses. x-log-bodyrawsize must equal the body's byte length.
        Map<String, String> logHeaders = new TreeMap<>();
        for (String name : r.getHeaders().names()) {
            String lower = name.toLowerCase();
            if (lower.startsWith("x-log-") || lower.startsWith("x-acs-")) {
                logHeaders.put(lower, r.getHeader(name));
            }
        }
        assertEquals("{x-acs-security-token=sts, x-log-apiversion=0.6.0, x-log-bodyrawsize=" + body.length
                + ", x-log-signaturemethod=hmac-sha1}", logHeaders.toString());
        // The string to sign has the method, MD5, content type and date on separate lines, then
        // the sorted name:value header lines, then the request path. HMAC-SHA1 with the secret
        // over that string, Base64-encoded, must match the Authorization header's "LOG <key id>:"
        // value.
        StringBuilder toSign = new StringBuilder("POST\n" + md5 + "\n" + r.getHeader("Content-Type") + "\n" + r.getHeader("Date") + "\n");
        logHeaders.forEach((k, v) -> toSign.append(k).append(':').append(v).append('\n'));
        toSign.append(r.getPath());
        String signature = ByteString.encodeUtf8(toSign.toString()).hmacSha1(ByteString.encodeUtf8("secret")).base64();
        assertEquals("LOG AKID:" + signature, r.getHeader("Authorization"));
    }

    @Test
    public void stringToSignSortsOnlyLogAndAcsHeadersBeforeTheResource() {
        // The headers are inserted out of order and include Host, so the expected string shows
        // that stringToSign sorts the x-log- and x-acs- headers and drops every other header.
        // x-acs-security-token comes first because "a" sorts before "l".
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-log-bodyrawsize", "12");
        headers.put("Host", "h");
        headers.put("x-acs-security-token", "t");
        headers.put("x-log-apiversion", "0.6.0");
        assertEquals("POST\nMD5\napplication/json\nDATE\nx-acs-security-token:t\nx-log-apiversion:0.6.0\nx-log-bodyrawsize:12\n/logstores/s/shards/lb",
                AbsBaseRequest.stringToSign("POST", "MD5", "application/json", "DATE", headers, "/logstores/s/shards/lb"));
    }
}

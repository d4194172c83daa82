/*
 * Robolectric tests for the tracking module, run against two local MockWebServers that share one
 * dispatcher. api serves the token, upload-policy, upload and game paths over HTTP, and log takes
 * batch puts under /logstores/ over HTTPS. Every request lands in seen, and helpers filter it by
 * path, wait for the nth batch or read rows buffered in TrackLogSql. setUp resets the static state
 * the module keeps between tests and pre-inits a new service. Each test therefore starts with
 * calls buffered to the database until trackModuleInit runs.
 */
package com.galravex.apm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galravex.apm.crash.CrashBriefParser;
import com.galravex.apm.crash.CrashManager;
import com.galravex.apm.network.HttpEventManager;
import com.galravex.apm.request.StsTokenRequest;
import com.galravex.apm.util.Constants.InitStatus;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.testutil.TestUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import xcrash.TombstoneManager;
import xcrash.XCrash;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    // Started once: StsTokenRequest.STS_TOKEN_URL keeps the first appraisalUrl.
    static final MockWebServer api = new MockWebServer(), log = new MockWebServer();
    /**
     * Copy-on-write because server threads add to it while the test thread streams over it.
     */
    static final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
    /**
     * Trusts only the generated certificate; setUp installs it as the default HttpsURLConnection
     * factory so puts to log succeed.
     */
    static HandshakeCertificates trust;
    /**
     * Volatile because tests write it while a server thread reads it.
     */
    static volatile int logStatus;

    static {
        try {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            log.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
            trust = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
            Dispatcher dispatcher = new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    seen.add(r);
                    String path = r.getPath(), data = null;
                    // Batch puts get logStatus, which lets a test turn them into 401s.
                    if (path.startsWith("/logstores/")) {
                        return new MockResponse().setResponseCode(logStatus);
                    } else if (path.equals(StsTokenRequest.PATH)) {
                        data = "{accessKeyId:ak,accessKeySecret:sk,securityToken:st,project:'127',endpoint:'0.0.1:"
                                + log.getPort() + "',logStore:apm}";
                    } else if (path.equals("/api/v1/app/upolicy")) {
                        // The upload endpoint points back at api under /oss/. The crash test
                        // expects the key template to become crash/ plus the tombstone's name.
                        data = "{ossAccessKeyId:oak,policy:pol,signature:sig,key:'crash/{filename}',endpoint:'" + apiUrl() + "/oss/'}";
                    }
                    // Paths without canned data get the 2-byte body ok, so rows show response_size
                    // 2. Only /404 answers 404, giving an error call.
                    return new MockResponse().setResponseCode(path.equals("/404") ? 404 : 200)
                            .setBody(data == null ? "ok" : "{code:200,msg:ok,data:" + data + "}");
                }
            };
            api.setDispatcher(dispatcher);
            log.setDispatcher(dispatcher);
            // Port 0 picks a free loopback port.
            api.start(InetAddress.getByName("127.0.0.1"), 0);
            log.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * A new service per test instance, while manager is the shared singleton that setUp resets.
     */
    private final TrackModuleService service = new TrackModuleService();
    private final ReportDataManager manager = ReportDataManager.get();
    /**
     * Wired to the service's OkHttp event listener, so each call made with it becomes a tracked
     * request.
     */
    private final OkHttpClient game = new OkHttpClient.Builder().eventListenerFactory(service.getOkHttpListener()).build();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String apiUrl() {
        return "http://127.0.0.1:" + api.getPort();
    }

    @Before
    public void setUp() {
        SDKContextHolder.init(app());
        // Set before pre-init so token and policy requests go to api.
        HttpConstant.appraisalUrl = apiUrl();
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory());
        seen.clear();
        logStatus = 200;
        TrackManager.setInitStatus(InitStatus.UNKNOWN);
        TrackManager.setTrackOptions(null);
        HttpEventManager.get().setInSampleRate(false);
        manager.mIsRefreshToken = false;
        service.trackModulePreInit();
    }

    @After
    public void tearDown() {
        // exit returns the status to UNKNOWN. The factory reset undoes what
        // sdkRequestsThroughUrlHttpBecomeRows installed.
        TrackManager.exit();
        HttpRequestHelper.setEventListenerFactory(null);
    }

    /**
     * Permission 1 and the given sample rate. DONE comes only after the token answer, so this
     * polls for it.
     */
    private void initDone(int rate) {
        service.trackModuleInit(app(), 1, rate);
        TestUtil.await(() -> TrackManager.initStatus() == InitStatus.DONE);
    }

    private void call(String path) throws Exception {
        // Posts the 2-byte body and reads the response fully so the listener sees the call end.
        Request request = new Request.Builder().url(apiUrl() + path).post(RequestBody.create("ab", MediaType.get("text/plain"))).build();
        try (Response response = game.newCall(request).execute()) {
            response.body().string();
        }
    }

    private static List<RecordedRequest> requests(String prefix) {
        return seen.stream().filter(r -> r.getPath().startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * Reads a clone so the recorded body can be read again.
     */
    private static String body(RecordedRequest r) {
        return r.getBody().clone().readUtf8();
    }

    /**
     * Waits for at least n batch puts and returns the __logs__ array of the nth, counting from 1.
     */
    private static JSONArray putLogs(int n) throws Exception {
        TestUtil.await(() -> requests("/logstores/").size() >= n);
        return new JSONObject(body(requests("/logstores/").get(n - 1))).getJSONArray("__logs__");
    }

    /**
     * In sent logs event_content is a JSON string needing a second parse, while buffered rows hold
     * it as an object.
     */
    private static JSONObject content(JSONObject row) throws Exception {
        return new JSONObject(row.getString("event_content"));
    }

    private static List<TrackLogEntity> rows() {
        return TrackLogSql.INSTANCE.query();
    }

    private static JSONObject row(int i) throws Exception {
        return new JSONObject(rows().get(i).getParamJson());
    }

    @Test
    public void tokenStoresCredentialsThenSendsBufferedRowsAsOneBatch() throws Exception {
        call("/game/a");
        call("/404");
        // Before init every call is buffered, the 404 included.
        assertEquals(2, rows().size());
        // Rate 100, so every buffered row is sent.
        service.trackModuleInit(app(), 1, 100);
        JSONArray logs = putLogs(1);

        assertEquals("{\"module\":\"apm\"}", body(requests(StsTokenRequest.PATH).get(0)));
        SDKConstant c = SDKConstant.INSTANCE;
        assertEquals("ak sk st apm", c.getALIYUN_ACCESS_KEY_ID() + " " + c.getALIYUN_ACCESS_KEY_SECRET()
                + " " + c.getALIYUN_SECURITY_TOKEN() + " " + c.getALIYUN_LOGSTORE_APM());
        assertEquals("https://127.0.0.1:" + log.getPort(), HttpConstant.trackUrl);
        assertEquals(InitStatus.DONE, TrackManager.initStatus());
        // One batch holds both rows in call order, and the table is emptied after it.
        assertEquals(2, logs.length());
        assertEquals(apiUrl() + "/game/a", content(logs.getJSONObject(0)).getString("url"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void noPermissionDeletesBufferedRowsAndFiltersEveryUrl() throws Exception {
        call("/game/a");
        // Permission 0 sets NO_PERMISSION at once and deletes what was buffered.
        service.trackModuleInit(app(), 0, 100);
        assertEquals(InitStatus.NO_PERMISSION, TrackManager.initStatus());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void okHttpCallsBufferThenSendErrorsAndSampledCallsOnly() throws Exception {
        call("/game/a");
        // The upload-policy path is filtered, so only /game/a is buffered.
        call("/api/v1/app/upolicy");
        assertEquals(1, rows().size());
        JSONObject row = row(0), content = row.getJSONObject("event_content");
        assertEquals(apiUrl() + "/game/a", content.getString("url"));
        assertEquals("POST", content.getString("method"));
        assertEquals("YWI=", content.getString("request_body"));
        assertTrue(content.getString("request_header").contains("content-type"));
        assertEquals(200, content.getInt("status_code"));
        assertEquals(2, content.getInt("response_size"));
        assertEquals("127.0.0.1", content.getString("service_ip"));
        assertTrue(content.has("response_time") && row.getJSONObject("device").has("brand"));
        assertEquals("1.3.0 com.galravex.sdk", row.getString("app_ver") + " " + row.getString("app_package"));
        for (String key : new String[]{"sdk_ver", "appid", "user_id", "server_id", "is_front", "use_time"}) {
            assertTrue(key, row.has(key));
        }

        // At rate 0 only errors are sent: one batch, starting with the 404, and nothing is left
        // buffered.
        initDone(0);
        call("/game/b");
        call("/404");
        JSONArray logs = putLogs(1);
        assertEquals(1, requests("/logstores/").size());
        assertEquals(404, content(logs.getJSONObject(0)).getInt("status_code"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void sdkRequestsThroughUrlHttpBecomeRows() throws Exception {
        // Sends the SDK's own request helper through the service's URL listener instead of OkHttp.
        HttpRequestHelper.setEventListenerFactory(service.getURLHttpListener());
        new AbsBaseRequest() {
            public String setBaseUrl() {
                return HttpConstant.appraisalUrl;
            }

            public String setUrl() {
                return "/api/v1/sdk/init";
            }
        }.sendPostJsonRequest(Collections.singletonMap("k", "v"));
        TestUtil.await(() -> rows().size() == 1);

        JSONObject content = row(0).getJSONObject("event_content");
        assertEquals(apiUrl() + "/api/v1/sdk/init", content.getString("url"));
        assertEquals("POST", content.getString("method"));
        // The JSON body is stored encoded, like the OkHttp rows' bodies.
        assertEquals("eyJrIjoidiJ9", content.getString("request_body"));
        assertEquals(200, content.getInt("status_code"));
    }

    @Test
    public void trackOptionsGoOnRowsAndExitMakesRowsBufferAgain() throws Exception {
        service.setTrackOptions("u1", "");
        initDone(100);
        call("/game/a");
        JSONObject sent = putLogs(1).getJSONObject(0);
        assertEquals("u1", sent.getString("user_id"));
        // The empty server id is sent as the string null.
        assertEquals("null", sent.getString("server_id"));

        TrackManager.exit();
        assertEquals(InitStatus.UNKNOWN, TrackManager.initStatus());
        assertFalse(HttpEventManager.get().isInSampleRateWithCode(200));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        // After exit calls buffer again and still carry u1, so options outlive exit.
        call("/game/a");
        assertEquals("u1", row(0).getString("user_id"));
    }

    @Test
    public void unauthorizedSingleRowRefreshesToken() throws Exception {
        initDone(0);
        // Blanking the key id lets the refresh show by its return to ak.
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID("");
        logStatus = 401;
        call("/404");
        TestUtil.await(() -> "ak".equals(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID()));
        assertTrue(manager.mIsRefreshToken);
        // Two token fetches: the one at init and the refresh after the 401.
        assertEquals(2, requests(StsTokenRequest.PATH).size());
    }

    @Test
    public void reportFilterRules() {
        assertTrue(manager.reportFilter("https://p.cn-hangzhou.log.aliyuncs.com/logstores/x"));
        assertTrue(manager.reportFilter(apiUrl() + "/api/v1/app/upolicy"));
        assertFalse(manager.reportFilter(apiUrl() + "/game/a"));
        assertFalse(manager.reportFilter(null));
        // The token url is always caught by the blacklist, before the one-shot refresh skip.
        manager.mIsRefreshToken = true;
        assertTrue(manager.reportFilter(StsTokenRequest.STS_TOKEN_URL) && manager.mIsRefreshToken);
        // NO_PERMISSION filters every url.
        TrackManager.setInitStatus(InitStatus.NO_PERMISSION);
        assertTrue(manager.reportFilter(apiUrl() + "/game/a"));
    }

    @Test
    public void samplingAppliesOnlyOnceDone() {
        HttpEventManager events = HttpEventManager.get();
        // Before DONE, normal calls are never excluded, and only errors count as sampled.
        TrackManager.setInitStatus(InitStatus.HAS_PERMISSION);
        assertFalse(events.isNotInSampleRateWithNormal(200));
        assertFalse(events.isInSampleRateWithCode(200));
        assertTrue(events.isInSampleRateWithCode(404));
        TrackManager.setInitStatus(InitStatus.DONE);
        // Rate 0 excludes a 200 but still keeps a 404.
        events.decideIsInSampleRate(0);
        assertTrue(events.isNotInSampleRateWithNormal(200));
        assertFalse(events.isNotInSampleRateWithNormal(404));
        events.decideIsInSampleRate(100);
        assertTrue(events.isInSampleRateWithCode(200));
        assertFalse(events.isNotInSampleRateWithNormal(200));
    }

    @Test
    public void reportDataFromDbDropsFilteredAndUnsampledRowsAndDeletesAll() throws Exception {
        // Four rows: a 200 call, a 404, a log-store call with 500, and text that is not JSON.
        String row = "{\"event_type\":\"http_request\",\"event_content\":{\"url\":\"%s\",\"status_code\":%d}}";
        TrackLogSql.INSTANCE.insert(String.format(row, apiUrl() + "/game/a", 200));
        TrackLogSql.INSTANCE.insert(String.format(row, apiUrl() + "/404", 404));
        TrackLogSql.INSTANCE.insert(String.format(row, "https://x.log.aliyuncs.com/y", 500));
        TrackLogSql.INSTANCE.insert("not json");
        HttpConstant.trackUrl = "https://127.0.0.1:" + log.getPort();
        TrackManager.setInitStatus(InitStatus.DONE);

        // setUp left sampling off, so only the 404 is sent; the 500 is filtered by host and the
        // bad row skipped, yet all four are deleted.
        manager.reportDataFromDB();
        assertTrue(rows().isEmpty());
        JSONArray logs = putLogs(1);
        assertEquals(1, logs.length());
        assertEquals(apiUrl() + "/404", content(logs.getJSONObject(0)).getString("url"));
    }

    @Test
    public void setLogEnableTurnsTrackLogOnAndOff() {
        TrackManager.setLogEnable(true);
        // Used only as a call that writes under the Track_Log tag.
        HttpEventManager.get().decideIsInSampleRate(0);
        assertFalse(ShadowLog.getLogsForTag("Track_Log").isEmpty());
        ShadowLog.clear();
        TrackManager.setLogEnable(false);
        HttpEventManager.get().decideIsInSampleRate(0);
        assertTrue(ShadowLog.getLogsForTag("Track_Log").isEmpty());
    }

    @Test
    public void javaCrashIsCapturedUploadedReportedAndDeleted() throws Exception {
        initDone(0);
        CrashManager.get().init();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("bad state");
        });
        thread.start();
        // join makes sure the uncaught throw has finished before tombstones are counted.
        thread.join();
        File[] tombstones = TombstoneManager.getAllTombstones();
        assertEquals(1, tombstones.length);
        String name = tombstones[0].getName();
        // An empty native tombstone is added too, yet only one upload reaches /oss/.
        assertTrue(new File(XCrash.getLogDir(), "tombstone_00001234567890123456_1.3.0__x.native.xcrash").createNewFile());

        CrashManager.get().uploadCrashLog();
        JSONObject crash = putLogs(1).getJSONObject(0), content = content(crash);
        assertEquals("{\"multi\":\"true\"}", body(requests("/api/v1/app/upolicy").get(0)));
        assertEquals(1, requests("/oss/").size());
        String form = body(requests("/oss/").get(0));
        for (String part : new String[]{"OSSAccessKeyId\"\r\n\r\noak", "Signature\"\r\n\r\nsig", "key\"\r\n\r\ncrash/" + name, "filename"}) {
            assertTrue(part, form.contains(part));
        }
        assertEquals("crash", crash.getString("event_type"));
        // log_url is the policy endpoint joined with the key.
        assertEquals(apiUrl() + "/oss/crash/" + name, content.getString("log_url"));
        assertEquals("java", content.getString("type"));
        assertEquals("java.lang.IllegalStateException", content.getString("brief_title"));
        assertTrue(content.getString("brief_content").startsWith("bad state\r\n"));
        TestUtil.await(() -> TombstoneManager.getAllTombstones().length == 0);
    }

    /**
     * Writes a tombstone with xCrash's header line and a Crash type line, then parses its brief.
     */
    private Map<String, String> brief(String type, String text) throws Exception {
        File file = new File(app().getCacheDir(), "tombstone_00001234567890123456_1__x." + type + ".xcrash");
        Files.writeString(file.toPath(), "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\nCrash type: '" + type + "'\n" + text);
        return new CrashBriefParser().getCrashBrief(file);
    }

    @Test
    public void briefsOfEachCrashType() throws Exception {
        Map<String, String> error = brief("java", "pid: 1, tid: 1, name: main  >>> x <<<\n\njava stacktrace:\njava.lang.OutOfMemoryError: no room\n\tat m.A.run(A.java:1)\n\n");
        assertEquals("java.lang.OutOfMemoryError", error.get("brief_title"));
        // Java: title is the exception class, content the message plus first frame, tab dropped,
        // joined by CRLF.
        assertEquals("no room\r\nat m.A.run(A.java:1)", error.get("brief_content"));

        File untyped = new File(app().getCacheDir(), "tombstone_00001234567890123456_1__x.xcrash");
        Files.writeString(untyped.toPath(), "pid: '1'\n");
        // No type in name or body gives an empty title.
        assertEquals("", new CrashBriefParser().getCrashBrief(untyped).get("brief_title"));

        Map<String, String> nat = brief("native", "pid: 1, tid: 1, name: main  >>> x <<<\n"
                + "signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0\n\n"
                + "backtrace:\n    #00 pc 0001 /system/lib/libc.so (abort+10)\n    #01 pc 0002 /a.so\n\n");
        assertEquals("native", nat.get("type"));
        // Native: title is signal number and name, content the first backtrace frame trimmed.
        assertEquals("11 (SIGSEGV)", nat.get("brief_title"));
        assertEquals("#00 pc 0001 /system/lib/libc.so (abort+10)", nat.get("brief_content"));

        Map<String, String> anr = brief("anr", "\n--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n"
                + "\"main\" prio=5 tid=1 Blocked\n  at m.A.run(A.java:1)\n  - locked <0x01> (a java.lang.Object)\n"
                + "  at m.B.skip(B.java:2)\n  at m.C.brief(C.java:3)\n"
                + "+++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++\n");
        assertEquals("anr", anr.get("type"));
        assertEquals("", anr.get("brief_title"));
        // ANR: no title, and the last frame of the main thread block becomes the content.
        assertEquals("at m.C.brief(C.java:3)", anr.get("brief_content"));
    }
}

/*
 * Robolectric tests of RealNameActivity with HttpConstant.baseURL pointed at a local
 * MockWebServer, which answers requests first in, first out. setUp queues the reply to the request
 * the screen sends on start, and the first test waits to see that reply's data.str in the text
 * view. Each test then queues one reply per server call before clicking btn_bind. Views are found
 * by resource name, and replies that arrive off the main thread are awaited through
 * TestUtil.await. Results are read from SDKLoginManager listener callbacks, LoginSp, toasts and
 * dialogs.
 */
package com.galravex.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.sp.AccountSp;
import com.galravex.login.sp.LoginSp;
import com.galravex.testutil.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {

    private final MockWebServer server = new MockWebServer();
    private RealNameActivity activity;

    @Before
    public void setUp() throws Exception {
        SDKContextHolder.init(RuntimeEnvironment.getApplication());
        server.start();
        // url("") ends in a slash, which is cut here so that baseURL plus a path such as
        // /api/user/identification has a single slash, as the exact path check in the first test
        // needs.
        HttpConstant.baseURL = server.url("").toString().replaceAll("/$", "");
        server.enqueue(json("{\"code\":200,\"msg\":\"ok\",\"data\":{\"str\":\"实名说明\"}}"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private void start(LoginBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealNameActivity.class);
        if (bean != null) {
            intent.putExtra("data", bean);
        }
        activity = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
    }

    /**
     * Finds a view by resource name, so no R class is needed; T is inferred from the assignment,
     * so a wrong view type fails with ClassCastException at that assignment.
     */
    private <T extends android.view.View> T view(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private void click() throws InterruptedException {
        Thread.sleep(510); // the fast-click guard reads the real clock
        ((Button) view("btn_bind")).performClick();
    }

    @Test
    public void successStoresAgeTellsGameAndWarns() throws Exception {
        LoginBean login = new LoginBean();
        login.setBind_phone(1);
        SDKLoginManager.INSTANCE.callbackLoginSuccess(login);
        LoginSp.INSTANCE.clearLogin();
        AccountSp.INSTANCE.saveAccountInfo("user1", "123456");
        // A one-element array lets the anonymous listener write a value that the test reads
        // afterwards; -1 means the callback never ran.
        int[] told = {-1};
        SDKLoginManager.INSTANCE.setListener(new Listener() {
            @Override
            public void onIdentificationSuccess(int ageStatus) {
                told[0] = ageStatus;
            }
        });
        start(null);
        TextView text = view("text");
        TestUtil.await(() -> "实名说明".contentEquals(text.getText()));
        EditText name = view("et_account");
        EditText card = view("et_card");
        Button button = view("btn_bind");
        name.setText("张 三");
        assertEquals("张三", name.getText().toString());
        assertFalse(button.isEnabled());
        card.setText("110101199001011234");
        assertTrue(button.isEnabled());
        name.setText("");
        assertFalse(button.isEnabled());
        name.setText("张三");

        // Takes the request recorded at start-up, so the takeRequest after the click returns the
        // identification request and not that one.
        server.takeRequest();
        server.enqueue(json("{\"code\":200,\"msg\":\"ok\",\"data\":{\"age_status\":2}}"));
        click();
        TestUtil.await(activity::isFinishing);
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/user/identification", request.getPath());
        String body = request.getBody().readUtf8();
        // The typed name goes out form-encoded as UTF-8; body is passed as the failure message, so
        // a mismatch shows what was actually sent.
        assertTrue(body, body.contains("name=%E5%BC%A0%E4%B8%89") && body.contains("idcard=110101199001011234"));
        assertEquals(2, LoginSp.INSTANCE.getAgeStatus());
        assertEquals(2, told[0]);
        TestUtil.await(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void checksFieldsKeepsScreenOnFailureAndBackIconLogsOut() throws Exception {
        boolean[] loggedOut = {false};
        SDKLoginManager.INSTANCE.setListener(new Listener() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        // Nothing is filled in yet, and the checks run name first, then card, each answered by its
        // own toast.
        start(new LoginBean());
        click();
        TestUtil.await(() -> "请输入姓名".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view("et_account")).setText("张三");
        click();
        TestUtil.await(() -> "请输入身份证号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view("et_card")).setText("123");
        server.enqueue(json("{\"code\":400,\"msg\":\"身份证号错误\",\"data\":null}"));
        click();
        TestUtil.await(() -> "身份证号错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // The back key leaves the screen open; only the back icon closes it, and that also calls
        // onLogout.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ((android.view.View) view("iv_back")).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(loggedOut[0]);
    }

    /**
     * Empty defaults let each test override only the callback it checks. Because the class is
     * abstract, it still compiles if ILoginListener gains a method, but the anonymous subclasses
     * then fail to compile until a body is added here.
     */
    private abstract static class Listener implements SDKLoginManager.ILoginListener {
        public void onLoginSuccess(LoginBean bean) {
        }

        public void onLoginDefeat(int code, String msg) {
        }

        public void onChangePasswordSuccess(com.galravex.login.bean.ChangePhoneBean bean) {
        }

        public void onVerifySuccess(int code, String data) {
        }

        public void onIdentificationSuccess(int ageStatus) {
        }

        public void onLogout() {
        }
    }
}

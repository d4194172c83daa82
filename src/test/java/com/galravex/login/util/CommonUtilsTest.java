/*
 * Robolectric tests for the login util helpers: the two SMS senders, the fast-click guards, time
 * formatting, toasts, the phone check, the SMS countdown and the easy-password alert. setUp gives
 * each test a started MockWebServer as baseURL and a TextView in a live activity, labelled with
 * the countdown's resting text. Sending results are awaited through the latest toast, while
 * countdown timing is driven by idling the main looper's clock.
 */
package com.galravex.login.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.testutil.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private TextView getCode;

    @Before
    public void setUp() throws Exception {
        SDKContextHolder.init(RuntimeEnvironment.getApplication());
        server.start();
        HttpConstant.baseURL = server.url("").toString().replaceAll("/$", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        getCode = new TextView(activity);
        // This resting label is what the countdown puts back when it ends.
        getCode.setText("获取验证码");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void idle(int seconds) {
        // Advances the main looper's clock, running the countdown's posted ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sendSmsCountsDownOnSuccessAndToastsFailure() throws Exception {
        // Enqueued responses are served in order, one per request.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        CommonUtilsKt.sendSms(getCode, "13800138000");
        TestUtil.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // sendSms sends the phone number as the uid query parameter.
        assertEquals("/api/user/sendSmsInId?uid=13800138000", server.takeRequest().getPath());
        // A successful send disables the view and shows seconds left as text such as "59s".
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        // A failed send shows the server's msg as a toast.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"发送太频繁\"}"));
        CommonUtilsKt.sendSms(getCode, "13800138000");
        TestUtil.await(() -> "发送太频繁".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendSms2ChecksThePhoneFirst() throws Exception {
        // A ten-digit number fails the phone check, so a toast is shown and no request is made.
        CommonUtils2Kt.sendSms2(getCode, "1380013800");
        TestUtil.await(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        CommonUtils2Kt.sendSms2(getCode, "13800138000");
        TestUtil.await(() -> !getCode.isEnabled());
        // sendSms2 sends the number as the phone query parameter.
        assertEquals("/api/user/sendSms?phone=13800138000", server.takeRequest().getPath());
        TestUtil.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fastClicksAreDroppedAndHelpersFormatAndToast() throws Exception {
        // One counter per view, so the two guards are checked independently.
        int[] clicks = {0, 0};
        CommonUtilsKt.setOnFastClickListener(getCode, () -> { clicks[0]++; return Unit.INSTANCE; });
        TextView other = new TextView(activity);
        CommonUtils2Kt.setOnFastClickListener2(other, () -> { clicks[1]++; return Unit.INSTANCE; });
        Thread.sleep(510); // the guard reads the real clock
        getCode.performClick();
        other.performClick();
        // The second click on each view falls inside its guard window and is dropped.
        getCode.performClick();
        other.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
        Thread.sleep(510); // the guard reads the real clock
        getCode.performClick();
        other.performClick();
        assertEquals(2, clicks[0]);
        assertEquals(2, clicks[1]);

        // Month 0 is January and the calendar uses the default time zone, so formatting in that
        // same zone gives back the same clock time.
        long time = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        assertEquals("2024-01-02 03:04:05", CommonUtilsKt.transTime(time, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("03:04", CommonUtils2Kt.transTime2(time, "HH:mm"));
        CommonUtilsKt.toast(activity, "一");
        TestUtil.await(() -> "一".equals(ShadowToast.getTextOfLatestToast()));
        CommonUtils2Kt.toast2(activity, "二");
        TestUtil.await(() -> "二".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void isPhoneNeedsElevenDigitsStartingWithOne() {
        assertTrue(CommonUtils2Kt.isPhone("13800138000"));
        assertFalse(CommonUtils2Kt.isPhone("23800138000"));
        // Twelve digits fail, as does the letter in the next case, so only exactly eleven digits
        // starting with 1 pass.
        assertFalse(CommonUtils2Kt.isPhone("138001380001"));
        assertFalse(CommonUtils2Kt.isPhone("1380013800a"));
    }

    @Test
    public void countdownEndsAfterSixtySecondsWithTextBack() {
        new SmsCountdown(getCode).start();
        idle(30);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));
        // 61 seconds in all passes the sixty-second countdown, which re-enables the view and
        // restores its label.
        idle(31);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void simplePasswordIsOnlyDigitsOrTheAccount() {
        // A password that mixes letters and digits and differs from the account shows no dialog.
        Alert.alertPasswordEasy(activity, "abc123", "user1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Alert.alertPasswordEasy(activity, "123456", "user1");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Dismissing it means the next isShowing check can pass only if the next call shows a new
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Alert.alertPasswordEasy(activity, "user1", "user1");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Robolectric tests that run the login module's presenters, models and LoginSp against a
 * MockWebServer. Its dispatcher answers by path from the answers map, with code 200 and empty data
 * for any path not set. Every request is recorded with its path, body and X-Token header. Outcomes
 * are read from three thread-safe lists: events from the SDKLoginManager listener, calls from view
 * stubs, and the recorded requests, which tests poll with await because responses arrive on other
 * threads. setUp clears the stored login, the device id and the log-off flag before each test, so
 * no earlier login carries over.
 */
package com.galravex.login

import android.content.Context
import android.util.Base64
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.bean.*
import com.galravex.login.interfaces.*
import com.galravex.login.model.*
import com.galravex.login.presenter.*
import com.galravex.login.sp.*
import com.galravex.login.widget.floatview.FloatPopup
import com.galravex.testutil.TestUtil
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import java.io.File
import java.util.concurrent.*
import javax.crypto.*
import javax.crypto.spec.DESKeySpec

/** The login module against a local server that answers by path (default: code 200, empty data). */
@RunWith(RobolectricTestRunner::class)
class LoginModuleTest {
    /**
     * One recorded request. token is null when the request had no X-Token header.
     */
    private class Req(val path: String, val body: String, val token: String?)

    private val server = MockWebServer()
    /**
     * Written by the test thread and read by the server's dispatcher thread, hence the concurrent
     * map.
     */
    private val answers = ConcurrentHashMap<String, String>()
    /**
     * Appended from server and callback threads while the test thread polls them, so copy-on-write
     * lists are used.
     */
    private val requests = CopyOnWriteArrayList<Req>()
    private val events = CopyOnWriteArrayList<String>()
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * The last bean handed to onLoginSuccess, used to check the reigster flag after a code
     * registration.
     */
    private var loginBean: LoginBean? = null

    @Before
    fun setUp() {
        SDKContextHolder.init(RuntimeEnvironment.getApplication())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The query string is cut off so that answers and req() match on the path alone.
                val path = request.path!!.substringBefore('?')
                // The body is read once here, because reading consumes it.
                requests += Req(path, request.body.readUtf8(), request.getHeader("X-Token"))
                return MockResponse().setBody(answers[path] ?: """{"code":200,"msg":"ok","data":{}}""")
            }
        }
        server.start()
        HttpConstant.baseURL = server.url("/").toString().removeSuffix("/")
        HttpConstant.trackUrl = HttpConstant.baseURL
        // These ids reach the login form as gameIdForLogin and channelIdForLogin, as the
        // password-login test checks.
        HttpConstant.SDK_GAME_ID = "g1"
        HttpConstant.SDK_CHANNEL_ID = "c1"
        SDKConstant.SDK_APP_KEY = "appkey12"
        // A non-empty secret is set here; the code-login failure test later expects its event to
        // reach the log store.
        SDKConstant.ALIYUN_ACCESS_KEY_SECRET = "secret"
        LoginSp.clearLogin()
        SDKLoginManager.setAccountLogOffing(null)
        SDKLoginManager.setSMDeviceID(null)
        // Every listener callback becomes a string in events, such as "login:u1" or
        // "defeat:500:bad password", so tests compare lists of strings.
        SDKLoginManager.setListener(object : SDKLoginManager.ILoginListener {
            override fun onLoginSuccess(bean: LoginBean) { loginBean = bean; events += "login:${bean.uid}" }
            override fun onLoginDefeat(code: Int, msg: String?) { events += "defeat:$code:$msg" }
            override fun onChangePasswordSuccess(bean: ChangePhoneBean?) { events += "changed" }
            override fun onVerifySuccess(code: Int, data: String?) { events += "verify:$code" }
            override fun onIdentificationSuccess(ageStatus: Int) { events += "age:$ageStatus" }
            override fun onLogout() { events += "logout" }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun answer(path: String, data: String, code: Int = 200, msg: String = "ok") {
        // data is inserted raw, so passing "null" gives a response whose data is null.
        answers[path] = """{"code":$code,"msg":"$msg","data":$data}"""
    }

    /**
     * All fields derive from uid; for example, u1 gives token t-u1, username n-u1 and mobile
     * 138u1, with age_status 2 and bind_phone 1.
     */
    private fun login(uid: String, userCancel: Int = 0) =
        """{"uid":"$uid","token":"t-$uid","username":"n-$uid","mobile":"138$uid","age_status":2,""" +
            """"chat_service":"cs","bind_phone":1,"user_cancel":$userCancel}"""

    /** The last request to [path], waiting for it. */
    private fun req(path: String): Req {
        // Waits until at least one request to the path exists and returns the most recent one.
        await { requests.any { it.path == path } }
        return requests.last { it.path == path }
    }

    private fun await(condition: () -> Boolean) = TestUtil.await { condition() }

    /**
     * A view stub that turns each view callback into a string in calls.
     */
    private inner class Screen : IPasswordLoginContract.IView {
        override fun showAccountDropDownList(show: Boolean) { calls += "dropdown:$show" }
        override fun loginSuccess(data: ResponseBean<LoginBean>) { calls += "success:${data.data.uid}" }
        override fun loginError(data: ResponseBean<*>) { calls += "error:${data.code}" }
        override fun loginVerify(msg: String) { calls += "verify:$msg" }
        override fun getAccountSuccess(account: String?, password: String?) { calls += "account:$account/$password" }
        override fun getAccountDefeat() { calls += "accountDefeat" }
    }

    /**
     * Attaching the view already makes the presenter report the account drop-down. It is false on
     * a fresh store and true once a login has saved an account.
     */
    private fun presenter() = PasswordLoginPresenter().apply { attachView(Screen()) }

    @Test
    fun passwordLoginSavesTheLoginTellsTheGameAndSavesTheAccount() {
        answer("/api/user/v4a/loginv2", login("u1"))
        SDKLoginManager.setSMDeviceID("sm-9")
        presenter().gotoLogin("acc", "pwd", "dev", 0)

        await { "success:u1" in calls }
        assertEquals(listOf("dropdown:false", "success:u1"), calls)
        val body = req("/api/user/v4a/loginv2").body
        // The login form carries the device id set above and the game and channel ids from setUp.
        assertTrue(body, listOf("username=acc", "sm_device_id=sm-9", "gameIdForLogin=g1", "channelIdForLogin=c1").all { it in body })
        assertEquals(listOf("login:u1"), events)
        assertEquals(1, SDKLoginManager.getBindPhone())
        assertEquals(listOf("u1", "t-u1", "n-u1", "138u1", "cs", 2), listOf(LoginSp.getUid(), LoginSp.getToken(),
            LoginSp.getUserName(), LoginSp.getPhone(), LoginSp.getChatService(), LoginSp.getAgeStatus()))
        // After login, a loadSdkData request goes out that already carries the new token.
        assertEquals("t-u1", req("/api/user/loadSdkData").token)
        assertTrue(ShadowToast.showedToast("登录成功"))
        // The account is saved both in AccountSp and as a PasswordLoginSql row.
        assertEquals("acc" to "pwd", AccountSp.getAccount() to AccountSp.getPassword())
        assertEquals(listOf("acc"), PasswordLoginSql.query().map { it.account })

        presenter()
        // A new presenter now sees the saved account and shows the drop-down.
        assertEquals("dropdown:true", calls.last())
    }

    @Test
    fun userCancelOneReachesTheViewOnlyAndSavesNothing() {
        answer("/api/user/v4a/loginv2", login("u2", userCancel = 1))
        // With user_cancel 1 in the response, only the view hears of the login.
        presenter().gotoLogin("acc", "pwd", "dev", 1)

        await { "success:u2" in calls }
        assertTrue(events.isEmpty())
        // An unset value in LoginSp or AccountSp reads as an empty string.
        assertEquals("" to "", LoginSp.getUid() to AccountSp.getAccount())
        assertTrue(PasswordLoginSql.query().isEmpty())
    }

    @Test
    fun failureAndVerifyCodes() {
        val p = presenter()
        answer("/api/user/v4a/loginv2", "null", 500, "bad password")
        p.gotoLogin("acc", "x", "dev", 0)
        await { "error:500" in calls }
        assertTrue(ShadowToast.showedToast("bad password"))
        // A failure reaches the view as error:500, shows the server's msg as a toast and fires one
        // listener defeat.
        assertEquals(listOf("defeat:500:bad password"), events)

        answer("/api/user/v4a/loginv2", "null", 20060, "need verify")
        p.gotoLogin("acc", "x", "dev", 0)
        await { "verify:need verify" in calls }
        // Code 20060 goes to loginVerify with the msg, and no new listener event is added.
        assertEquals(1, events.size)

        // Without a callback, a verify code takes the failure path.
        answer("/api/user/v4a/loginv2", "null", 20061, "verify again")
        // The model is used directly with no callback set.
        LoginModel().sendLoginRequest(mutableMapOf())
        await { "defeat:20061:verify again" in events }
        assertTrue(ShadowToast.showedToast("verify again"))
    }

    @Test
    fun detachedViewIsNotCalledButTheLoginIsStillSaved() {
        answer("/api/user/v4a/loginv2", login("u3"))
        // Detaching before the response means only the attach-time drop-down call reaches calls,
        // while the login is still stored and reported.
        presenter().apply { detachView() }.gotoLogin("acc3", "pwd3", "dev", 0)

        // There is no view call to wait on, so the test waits for the saved account.
        await { "acc3" == AccountSp.getAccount() }
        assertEquals(listOf("dropdown:false"), calls)
        assertEquals(listOf("login:u3"), events)
    }

    @Test
    fun keyRegisterGivesTheViewANewAccount() {
        // The guest account and password from the response reach getAccountSuccess as one string,
        // "guest1/gp1".
        answer("/api/user/guestReg", """{"account":"guest1","password":"gp1"}""")
        presenter().keyRegister()
        await { "account:guest1/gp1" in calls }
    }

    @Test
    fun codeLoginSucceedsOrToastsAndReportsTheFailure() {
        val p = CodeLoginPresenter()
        p.attachView(object : ICodeLoginContract.IView {
            override fun loginSuccess(data: ResponseBean<LoginBean>) { calls += "success:${data.data.uid}" }
        })
        answer("/api/user/v4a/phoneLogin", login("u4"))
        p.gotoLogin("13800", "1234", 0)
        await { "success:u4" in calls && ShadowToast.showedToast("登录成功") }
        assertEquals(listOf("login:u4"), events)
        assertEquals("t-u4", LoginSp.getToken())
        // The form sends phone, code and is_cancel in that order.
        assertTrue(req("/api/user/v4a/phoneLogin").body.contains("phone=13800&code=1234&is_cancel=0"))

        answer("/api/user/v4a/phoneLogin", "null", 400, "wrong code")
        p.gotoLogin("13800", "0000", 0)
        // A failed code login also posts an event to the configured log store whose body names the
        // click and the server code.
        val event = req("/logstores/${SDKConstant.ALIYUN_LOGSTORE_APM}/shards/lb").body
        assertTrue(event, event.contains("click_freelogin_login") && event.contains("code:400"))
        assertTrue(ShadowToast.showedToast("wrong code"))
        assertEquals("defeat:400:wrong code", events.last())
    }

    @Test
    fun codeRegisterSavesTellsTheGameAndClosesTheActivities() {
        val p = CodeRegisterPresenter()
        p.attachView(object : ICodeRegisterContract.IView {
            override fun logOffAccountRegisterError() { calls += "logOff" }
        })
        // A live activity lets the test see a successful registration finish it.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).create().get()
        answer("/api/user/phoneReg", login("u5"))
        p.gotoRegister("13800", "1234")
        await { activity.isFinishing }
        assertEquals("u5", LoginSp.getUid())
        // The bean passed to the listener has reigster set to 1.
        assertEquals(1, loginBean!!.reigster)

        answer("/api/user/phoneReg", "null", 20054, "logging off")
        p.gotoRegister("13800", "1234")
        // Code 20054 goes to the view's logOffAccountRegisterError instead of a toast, which the
        // final assertion confirms.
        await { "logOff" in calls }
        answer("/api/user/phoneReg", "null", 500, "reg failed")
        p.gotoRegister("13800", "1234")
        await { ShadowToast.showedToast("reg failed") }
        assertFalse(ShadowToast.showedToast("logging off"))
    }

    @Test
    fun accountModelsPostAndReachTheirCallbacks() {
        answer("/api/user/reg", login("u6"))
        answer("/api/user/bindPhone", "null", 500, "taken")
        SDKContextHolder.getContext().getSharedPreferences("changephone", Context.MODE_PRIVATE)
            .edit().putString("phone", "13999").commit()
        RegisterModel().apply { setCallback(object : RegisterModel.ICallback {
            override fun registerSuccess(data: ResponseBean<LoginBean>) { calls += "reg:${data.data.reigster}" }
            override fun registerDefeat(data: ResponseBean<*>) {} }) }.sendRegister(mutableMapOf("username" to "a6"))
        SendCodeModel().apply { setCallback(object : SendCodeModel.ICallback {
            override fun sendCodeSuccess() { calls += "code" }
            override fun sendCodeDefeat(data: ResponseBean<*>) {} }) }.sendCode("13800")
        SetPasswordModel().apply { setCallback(object : SetPasswordModel.ICallback {
            override fun setSuccess() { calls += "set" }
            override fun setDefeat(data: ResponseBean<*>) {} }) }.sendSetPasswordRequest(mutableMapOf("password" to "p"))
        VerificationModel().apply { setCallback(object : VerificationModel.ICallback {
            override fun verSuccess() { calls += "ver" }
            override fun verDefeat(data: ResponseBean<*>) {} }) }.sendChangeRequest(mutableMapOf("code" to "1"))
        BindPhoneModel().apply { setCallback(object : BindPhoneModel.ICallback {
            override fun bindSuccess() {}
            override fun bindDefeat(data: ResponseBean<*>) { calls += "bind:${data.msg}" } }) }.sendBindRequest(mapOf("phone" to "1"))
        ChangePassWordModel().apply { setCallback(object : ChangePassWordModel.ICallback {
            override fun changeSuccess(data: ResponseBean<ChangePhoneBean>) { calls += "pwd" }
            override fun changeDefeat(data: ResponseBean<*>) {} }) }.sendChangeRequest(mapOf("password" to "p"))
        ChangePhoneModel2().apply { setCallback(object : ChangePhoneModel2.ICallback {
            override fun changeSuccess() { calls += "phone" }
            override fun changeDefeat(data: ResponseBean<*>) {} }) }.sendChangeRequest(mapOf("phone" to "13999"))

        // The seven models send separate requests whose answers come back in any order, so results
        // are compared as sets.
        await { calls.size == 7 }
        assertEquals(setOf("reg:1", "code", "set", "ver", "bind:taken", "pwd", "phone"), calls.toSet())
        // Three of the successes also reach the listener, as a login, a verify with code 200, and
        // a password change.
        assertEquals(setOf("login:u6", "verify:200", "changed"), events.toSet())
        assertTrue(req("/api/user/reg").body.contains("sm_device_id="))
        // The send-code body is exactly the phone field.
        assertEquals("phone=13800", req("/api/user/sendsms").body)
        assertTrue(ShadowToast.showedToast("修改成功"))
        // After the phone change succeeds, LoginSp holds 13999.
        assertEquals("13999", LoginSp.getPhone())
    }

    @Test
    fun accountLogOffChecksIdentityThenLogsOff() {
        val p = AccountLogOffPresenter()
        p.attachView(object : IAccountLogOffView {
            override fun identityCheckSuccess(data: ResponseBean<*>) { calls += "identity" }
            override fun identityCheckError(data: ResponseBean<*>) {}
            override fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>) {}
            override fun accountLogOffError(data: ResponseBean<*>) { calls += "logOffError:${data.code}" }
        })
        p.checkIdentity("110101", "Li")
        await { "identity" in calls }
        // The body lists name before idcard even though checkIdentity takes the id card first.
        assertEquals("name=Li&idcard=110101", req("/api/user/cheackAuthentication").body)
        answer("/api/user/userCancel", "null", 500, "no")
        p.accountLogOff()
        await { "logOffError:500" in calls }
    }

    @Test
    fun loadSdkDataAndBoxToken() {
        answer("/api/user/loadSdkData", """{"buttons":{"service":1},"invoice_h5":"http://invoice"}""")
        LoadSDKDataPresenter().loadSDKData()
        await { HttpConstant.INVOICE_H5_URL == "http://invoice" }
        // The service button's value is 1.0, so JSON numbers in buttons are kept as doubles.
        assertEquals(1.0, FloatPopup.getInstance().buttonShow["service"])

        val app = SDKContextHolder.getApplicationContext()
        // The login info file is in the external files directory, or in filesDir when that
        // directory is null.
        val file = File(app.getExternalFilesDir(null) ?: app.filesDir, GMSDCardUtils.LOGIN_INFO_FILE)
        answer("/api/user/boxLogin", """{"certificate":"cert","certificateTime":"99"}""")
        // With a five-character app key, the box token request still logs success but no file is
        // written.
        SDKConstant.SDK_APP_KEY = "short"
        LoadSDKDataPresenter().onHandleBoxToken("acc")
        await { ShadowLog.getLogsForTag(SDKConstant.SDK_TAG).any { it.msg == "获取盒子登录token success" } }
        assertFalse(file.exists())

        SDKConstant.SDK_APP_KEY = "appkey12-long"
        LoadSDKDataPresenter().onHandleBoxToken("acc")
        await { file.exists() }
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        // Decrypting with a DES key built from "appkey12" works, which shows the file is encrypted
        // with the first eight characters of the longer app key.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("appkey12".toByteArray())))
        // The file holds the NO_WRAP Base64 of DES/ECB/PKCS5 ciphertext. Inside is JSON with the
        // certificate, its time and the account passed to onHandleBoxToken.
        val json = JSONObject(String(cipher.doFinal(Base64.decode(file.readText(), Base64.NO_WRAP))))
        assertEquals(listOf("cert", "99", "acc"), listOf(json["certificate"], json["certificateTime"], json["account"]))
    }

    @Test
    fun loginSpKeepsTheLoginAndTheTokenHeader() {
        LoginSp.saveLoginInfo("u7", "t7", "name7", "phone7", 3, "cs7")
        LoginSp.saveLoginInfo("u8", "t8", "cs8")
        // The three-argument save replaces uid, token and chat service and resets age status to 0,
        // while name and phone from the earlier save remain.
        assertEquals(listOf("u8", "t8", "name7", "phone7", "cs8", 0), listOf(LoginSp.getUid(), LoginSp.getToken(),
            LoginSp.getUserName(), LoginSp.getPhone(), LoginSp.getChatService(), LoginSp.getAgeStatus()))
        LoginSp.saveLoginInfo("u9", "t9", "name9", "cs9")
        LoginSp.saveLoginInfo("u9", "t9", "name9", "phone9", "cs9")
        LoginSp.setUid("u10"); LoginSp.setUserName("name10"); LoginSp.setAgeStatus(1); LoginSp.setToken("t10")
        // The phone comes from the five-argument save, and the setters overwrite the other fields
        // one by one.
        assertEquals(listOf("u10", "name10", "phone9", "t10", 1), listOf(LoginSp.getUid(), LoginSp.getUserName(),
            LoginSp.getPhone(), LoginSp.getToken(), LoginSp.getAgeStatus()))
        SendCodeModel().sendCode("1")
        // The send-code request takes its token header from the token LoginSp holds.
        assertEquals("t10", req("/api/user/sendsms").token)

        SDKLoginManager.logout()
        // Logout empties uid and token and fires the listener's onLogout.
        assertEquals(listOf("", "", "logout"), listOf(LoginSp.getUid(), LoginSp.getToken()) + events)
        // The list is cleared so req() waits for the new send instead of returning the old one.
        requests.clear()
        SendCodeModel().sendCode("2")
        assertNull(req("/api/user/sendsms").token)
    }
}

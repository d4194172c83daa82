/*
 * Walks the SDK through one host session inside a Robolectric test, in numbered steps. It starts
 * StandInServer and points every HttpConstant url at it. It then starts the performance module,
 * registers and logs in an account, makes one game OkHttp call, captures and uploads a crash, and
 * prints what the server received. The steps must keep this order, since later ones need the
 * context, urls and STS token set by earlier ones. Each asynchronous answer is awaited by pumping
 * the main looper, so that callbacks posted by AbsBaseRequest.deliver can run and update the flags
 * and counters await polls.
 */
package com.galravex.example

import android.os.Looper
import com.galravex.apm.TrackManager
import com.galravex.apm.TrackModuleService
import com.galravex.apm.crash.CrashManager
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.TrackModuleInterface
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.interfaces.IPasswordLoginContract
import com.galravex.login.model.RegisterModel
import com.galravex.login.presenter.PasswordLoginPresenter
import com.galravex.stub.StandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xcrash.TombstoneManager
import javax.net.ssl.HttpsURLConnection

/** The host's part, step by step, against the stand-in servers. Run on its own: see the README. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    /**
     * Prints a blank line before the heading so each step's output stands apart in the console.
     */
    private fun step(text: String) = println("\n== $text")

    /**
     * Polls done until it is true or 15 seconds pass; it never fails the test, it only prints that
     * it gave up and returns, so later steps still run after a timeout.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // Idling the main looper runs callbacks that requests post to the main thread; without
            // it Robolectric would hold them and done would never turn true.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) {
                println("   (gave up waiting for $what)")
                return
            }
            // A short sleep lets the requests' background threads make progress between polls.
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        step("1. start the stand-in servers")
        val server = StandInServer()
        server.start()
        // The Log Service's certificate is made at start; this machine trusts it.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslSocketFactory())
        println("   backend ${server.baseUrl()}, Log Service https://127.0.0.1:${server.httpsPort()}")

        step("2. initialise the SDK context and point every url at the stand-in")
        val app = RuntimeEnvironment.getApplication()
        // Must come before any request or database use, since SdkDbHelper and
        // HttpConstant.SDK_PACK_NAME read what is set here.
        SDKContextHolder.init(app)
        val base = server.baseUrl()
        // Every host url is replaced with the local server's, so the register, login and other SDK
        // requests below go there.
        HttpConstant.baseURL = base
        HttpConstant.baseURL_pay = base
        HttpConstant.baseURL_union_pay = base
        HttpConstant.Ali_SECURITY = base
        HttpConstant.appraisalUrl = base
        HttpConstant.INVOICE_H5_URL = "$base/invoice"
        println("   SDK_PACK_NAME=${HttpConstant.SDK_PACK_NAME}, baseURL=${HttpConstant.baseURL}")

        step("3. performance module: preInit, init with permission, listener for the SDK's requests")
        val track: TrackModuleInterface = TrackModuleService()
        track.trackModulePreInit()
        // Pre-init, init and the listener factory are set in this order; the factory hooks every
        // request made through HttpRequestHelper's shared client.
        track.trackModuleInit(app, 1, 100)
        HttpRequestHelper.setEventListenerFactory(track.getURLHttpListener())
        // Compares initStatus as text with DONE; the Log Service uploads in steps 6 and 7 need
        // what the module fetched by then.
        await("the STS token") { TrackManager.initStatus().toString() == "DONE" }
        println("   status=${TrackManager.initStatus()}, trackUrl=${HttpConstant.trackUrl}")

        step("4. register an account")
        // Set before any login so SDKLoginManager has a listener to report to; here it only
        // prints.
        SDKLoginManager.setListener(object : SDKLoginManager.ILoginListener {
            override fun onLoginSuccess(bean: LoginBean) = println("   game hears: login success uid=${bean.uid} register=${bean.reigster}")
            override fun onLoginDefeat(code: Int, msg: String?) = println("   game hears: login defeat $code $msg")
            override fun onChangePasswordSuccess(bean: ChangePhoneBean?) {}
            override fun onVerifySuccess(code: Int, data: String?) {}
            override fun onIdentificationSuccess(ageStatus: Int) {}
            override fun onLogout() {}
        })
        // Set on both success and defeat, so await stops on any answer, not only a successful one.
        var registered = false
        RegisterModel().apply {
            setCallback(object : RegisterModel.ICallback {
                override fun registerSuccess(data: ResponseBean<LoginBean>) {
                    println("   registered: uid=${data.data.uid} username=${data.data.userName} token=${data.data.token}")
                    registered = true
                }

                override fun registerDefeat(data: ResponseBean<*>) {
                    println("   register failed: ${data.code} ${data.msg}")
                    registered = true
                }
            })
        }.sendRegister(mutableMapOf("username" to "player1", "password" to "secret123"))
        await("the register answer") { registered }
        println("   stand-in accounts: ${server.accounts().values}")

        step("5. log in through PasswordLoginPresenter: a wrong password, then the right one")
        // Counts answers of either kind; awaiting 1 and then 2 means the second login is only sent
        // after the first was answered.
        var answers = 0
        val presenter = PasswordLoginPresenter()
        presenter.attachView(object : IPasswordLoginContract.IView {
            override fun showAccountDropDownList(show: Boolean) = println("   view: saved-account list shown=$show")
            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                println("   view: login success uid=${data.data.uid} username=${data.data.userName} user_cancel=${data.data.user_cancel}")
                answers++
            }

            override fun loginError(data: ResponseBean<*>) {
                println("   view: login error ${data.code} ${data.msg}")
                answers++
            }

            override fun loginVerify(msg: String) = println("   view: verify $msg")
            override fun getAccountSuccess(account: String?, password: String?) {}
            override fun getAccountDefeat() {}
        })
        presenter.gotoLogin("player1", "wrong", "example-device", 0)
        await("the first login answer") { answers == 1 }
        presenter.gotoLogin("player1", "secret123", "example-device", 0)
        await("the second login answer") { answers == 2 }
        // Reads the saved accounts from PasswordLoginSql, newest save_time first.
        println("   saved accounts now: ${PasswordLoginSql.query().map { it.account }}")

        step("6. one OkHttp call of the game with getOkHttpListener()")
        // The game's own client gets the module's OkHttp listener factory, so its calls are
        // recorded as http events next to the SDK's.
        val client = OkHttpClient.Builder().eventListenerFactory(track.getOkHttpListener()).build()
        client.newCall(Request.Builder().url("$base/game/news").build()).execute().use {
            println("   GET /game/news -> ${it.code} ${it.body?.string()}")
        }
        // Waits until an apm row whose event_content mentions /game/news has reached the server.
        await("the http rows") { server.rows("apm").any { it["event_content"]?.contains("/game/news") == true } }

        step("7. crash capture and upload")
        // Initialised before the crash so the uncaught exception in the worker thread is written
        // as a tombstone.
        CrashManager.get().init()
        val crasher = Thread({ throw IllegalStateException("example crash in a game thread") }, "game-worker")
        crasher.start()
        // join makes sure the thread has died, and its tombstone been written, before the
        // tombstones are listed.
        crasher.join()
        println("   tombstones: ${TombstoneManager.getAllTombstones().map { it.name }}")
        // The two awaits after the upload check that the crash row arrived and that the local
        // tombstone was then deleted.
        CrashManager.get().uploadCrashLog()
        await("the crash row") { server.rows("apm").any { it["event_type"] == "crash" } }
        await("the local tombstone's deletion") { TombstoneManager.getAllTombstones().isEmpty() }
        println("   tombstones left: ${TombstoneManager.getAllTombstones().size}")

        step("8. what the stand-in received")
        // Each row is cut to 400 characters to keep the output readable.
        server.rows("apm").forEachIndexed { i, row -> println("   row $i: ${row.toString().take(400)}") }
        // Uploaded files are shown by key, size and their first three lines.
        server.ossFiles().forEach { (key, bytes) ->
            println("   OSS $key: ${bytes.size} bytes, begins: ${String(bytes).lineSequence().take(3).joinToString(" | ")}")
        }
        server.shutdown()
    }
}

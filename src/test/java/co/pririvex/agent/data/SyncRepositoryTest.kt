package co.pririvex.agent.data

import android.content.Context
import android.provider.Settings
import co.pririvex.agent.service.ForegroundKeepAliveService
import co.pririvex.agent.ui.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SyncRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val heartbeats = LinkedBlockingQueue<String>()
    private var status = 200
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/heartbeat") { exchange ->
            heartbeats.add(exchange.requestBody.readBytes().decodeToString())
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
    }

    @Before
    fun pointAppAtServer() {
        server.start()
        app.getSharedPreferences("pririvex", Context.MODE_PRIVATE).edit()
            .putString("server_url", "http://127.0.0.1:${server.address.port}").commit()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        // One instance per process: drop the one an earlier test made with its own application
        SyncRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun launchedAppSendsHeartbeatWithItsDeviceId() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val service = Robolectric.buildService(ForegroundKeepAliveService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)

        val body = heartbeats.poll(10, TimeUnit.SECONDS)
        service.destroy()
        assertTrue(body, body!!.contains("\"device\":\"device-42\""))
    }

    @Test(expected = IOException::class)
    fun errorAnswerFailsTheHeartbeat() {
        status = 500
        SyncRepository.getInstance(app).sendHeartbeat()
    }
}

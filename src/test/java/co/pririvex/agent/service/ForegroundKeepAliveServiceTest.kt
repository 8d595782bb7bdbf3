package co.pririvex.agent.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import co.pririvex.agent.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundKeepAliveServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launchingMainActivityStartsTheMonitor() {
        val launch = app.packageManager.getLaunchIntentForPackage("co.pririvex.agent")!!
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertEquals(
            ForegroundKeepAliveService::class.java.name,
            shadowOf(app).nextStartedService.component?.className,
        )
    }

    @Test
    fun runsInForegroundWithItsNotificationOnItsChannel() {
        val service = Robolectric.buildService(ForegroundKeepAliveService::class.java).create().get()
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(ForegroundKeepAliveService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals("PririVex: Monitor Activo", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Verificando transferencias en segundo plano", notification.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className,
        )

        val channel = app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(notification.channelId)
        assertEquals("Monitor de Transferencias PririVex", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        assertFalse(channel.canShowBadge())
    }

    @Test
    fun stopStopsTheService() {
        ForegroundKeepAliveService.stop(app)
        assertEquals(
            ForegroundKeepAliveService::class.java.name,
            shadowOf(app).nextStoppedService.component?.className,
        )
    }
}

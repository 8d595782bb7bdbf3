package co.pririvex.agent.data

import android.content.Context
import android.provider.Settings
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SyncRepository private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: SyncRepository? = null

        fun getInstance(context: Context): SyncRepository =
            instance ?: synchronized(this) {
                instance ?: SyncRepository(context.applicationContext).also { instance = it }
            }
    }

    fun sendHeartbeat() {
        val serverUrl = context.getSharedPreferences("pririvex", Context.MODE_PRIVATE)
            .getString("server_url", "http://localhost:8080")
        val body = JSONObject()
            .put("device", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            .put("timestamp", System.currentTimeMillis())

        val connection = URL("$serverUrl/heartbeat").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Heartbeat rechazado: HTTP $code")
        } finally {
            connection.disconnect()
        }
    }
}

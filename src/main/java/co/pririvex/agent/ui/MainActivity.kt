package co.pririvex.agent.ui

import android.app.Activity
import android.os.Bundle
import co.pririvex.agent.service.ForegroundKeepAliveService

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ForegroundKeepAliveService.start(this)
    }
}

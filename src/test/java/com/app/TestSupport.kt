package com.app

import android.app.Application
import android.os.Looper
import com.app.backend.Backend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in, then the app (tests run with a lazy application). */
fun startApp(): Application {
    Backend.start()
    return RuntimeEnvironment.getApplication()
}

/** Runs the main looper until the condition holds, for at most 5 s. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

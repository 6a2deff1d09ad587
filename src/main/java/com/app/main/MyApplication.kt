/*
 * Runs process-aware startup for the app: when the current process is the main one, it tags crash
 * reports with the user, initializes components, schedules background work, launches an async
 * startup block and initializes SDKs and PDF support.
 */
package com.app.main

import android.app.Application
import androidx.work.WorkManager
import com.app.base.bean.user.LocalUserUtils
import com.app.base.utils.PdfUtils
import com.app.base.utils.ProcessUtils
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyApplication : Application() {

    private val MAIN_PROCESS_NAME = "com.app.chief"

    private val REMOTE_PROCESS_NAME = "com.app.chief:remote"


    override fun onCreate() {
        super.onCreate()

        // A null name skips all initialization.
        val processName = ProcessUtils.currentProcessName()
        // Initialization runs only in the main process
        if (processName != null && MAIN_PROCESS_NAME == processName) {

            // Uses "No Login" when no user is stored.
            Firebase.crashlytics.setUserId((LocalUserUtils.appUser.value?.userId ?: "No Login"))

            initAppComponents(this)
            // One WorkManager instance serves both scheduling calls.
            val manager:WorkManager = WorkManager.getInstance(this)
            scheduleWork(manager)
            scheduleTasks(manager)

            // Runs without blocking onCreate.
            GlobalScope.launch(block = onCreateBlock())

            initSdks(this)
            PdfUtils.init(this)

        }
    }

}

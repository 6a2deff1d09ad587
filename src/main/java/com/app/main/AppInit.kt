/*
 * Application start-up pieces. initAppComponents hands the Application to LocalApplication and
 * must precede anything that reads the app Context; initSdks readies MMKV. The schedule functions
 * enqueue named unique periodic jobs, a 15-minute token check and an hourly level refresh, and
 * KEEP leaves an existing job with that name untouched. onCreateBlock returns a coroutine block
 * that opens the market socket.
 */
package com.app.main

import android.app.Application
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.app.base.LocalApplication
import com.app.base.bean.user.LocalUserUtils
import com.app.net.repository.SSORepository
import com.app.socket.SocketManage
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.TimeUnit

fun initAppComponents(app: Application) = LocalApplication.init(app)

fun scheduleWork(manager: WorkManager) = manager.enqueueUniquePeriodicWork(
    "check_token", ExistingPeriodicWorkPolicy.KEEP,
    PeriodicWorkRequest.Builder(CheckTokenWorker::class.java, 15, TimeUnit.MINUTES).build()
)

fun scheduleTasks(manager: WorkManager) = manager.enqueueUniquePeriodicWork(
    "refresh_level", ExistingPeriodicWorkPolicy.KEEP,
    PeriodicWorkRequest.Builder(RefreshLevelWorker::class.java, 1, TimeUnit.HOURS).build()
)

fun onCreateBlock(): suspend CoroutineScope.() -> Unit = { SocketManage.connect() }

fun initSdks(app: Application) {
    MMKV.initialize(app)
}

class CheckTokenWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val token = LocalUserUtils.accessToken
        // Signs out only on a definite false: an empty token skips the call, and a failed request
        // gives null, so network errors keep the session.
        if (token.isNotEmpty() && SSORepository.checkToken(token).getOrNull() == false) {
            LocalUserUtils.loginOut()
        }
        return Result.success()
    }
}

class RefreshLevelWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // refreshLevel drops failures and non-zero codes, so this job always reports success.
        LocalUserUtils.refreshLevel()
        return Result.success()
    }
}

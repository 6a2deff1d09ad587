// Stand-in for androidx.work (WorkManager): served only as AARs that Maven can't put on a class
// path, with a Room/SQLite chain that would outgrow its two callers. It keeps unique periodic work
// by name in memory and runs a newly enqueued request's worker once, at once.
package androidx.work

import android.content.Context
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class WorkerParameters

abstract class CoroutineWorker(val applicationContext: Context, params: WorkerParameters) {

    abstract suspend fun doWork(): Result

    class Result private constructor() {
        companion object {
            fun success() = Result()
        }
    }
}

enum class ExistingPeriodicWorkPolicy { KEEP }

class PeriodicWorkRequest(val workerClass: Class<out CoroutineWorker>, val repeatIntervalMillis: Long) {
    class Builder(private val workerClass: Class<out CoroutineWorker>, interval: Long, unit: TimeUnit) {
        private val millis = unit.toMillis(interval)
        fun build() = PeriodicWorkRequest(workerClass, millis)
    }
}

class WorkManager private constructor(private val context: Context) {

    val uniqueWork = mutableMapOf<String, PeriodicWorkRequest>()

    @OptIn(DelicateCoroutinesApi::class)
    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        if (uniqueWork.putIfAbsent(name, request) != null) return
        val worker = request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters())
        GlobalScope.launch { worker.doWork() }
    }

    companion object {
        private var instance: WorkManager? = null

        fun getInstance(context: Context) =
            instance ?: WorkManager(context.applicationContext).also { instance = it }
    }
}

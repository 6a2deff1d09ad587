// Stand-in for androidx.work, served only as AARs that Maven can't put on a class path and whose
// Room/SQLite chain would outgrow its two callers: it keeps unique periodic work by name in memory
// and runs a newly enqueued request's worker once, at once (it does not repeat it).
package androidx.work

import android.content.Context
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class WorkerParameters

abstract class CoroutineWorker(context: Context, params: WorkerParameters) {

    abstract suspend fun doWork(): Result

    class Result {
        companion object {
            fun success() = Result()
        }
    }
}

enum class ExistingPeriodicWorkPolicy { KEEP }

class PeriodicWorkRequest(val workerClass: Class<out CoroutineWorker>) {
    /**
     * repeatInterval and unit are ignored in this stub, unlike androidx.work, whose builder uses
     * them as the period between runs.
     */
    class Builder(private val workerClass: Class<out CoroutineWorker>, repeatInterval: Long, unit: TimeUnit) {
        fun build() = PeriodicWorkRequest(workerClass)
    }
}

class WorkManager private constructor(private val context: Context) {

    val uniqueWork = mutableMapOf<String, PeriodicWorkRequest>()

    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        if (uniqueWork.putIfAbsent(name, request) != null) return
        val worker = request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
        GlobalScope.launch { worker.newInstance(context, WorkerParameters()).doWork() }
    }

    companion object {
        private var instance: WorkManager? = null

        fun getInstance(context: Context) = instance ?: WorkManager(context.applicationContext).also { instance = it }
    }
}

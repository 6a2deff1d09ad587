/*
 * App-wide helpers that read the Context held by LocalApplication, so LocalApplication.init must
 * run first; PdfUtils.init uses the Context it is given instead.
 */
package com.app.base.utils

import android.app.Application
import android.content.Context
import android.os.Build
import com.app.base.LocalApplication
import java.io.File
import java.util.Locale

fun getAppContext(): Context = LocalApplication.getContext()

object LocaleUtils {
    fun getLocale(): Locale = getAppContext().resources.configuration.locales[0]
}

object PdfUtils {

    /**
     * Reading pdfDir before init throws; init creates the cache subfolder when it is missing.
     */
    lateinit var pdfDir: File
        private set

    fun init(context: Context) {
        pdfDir = File(context.cacheDir, "pdf").apply { mkdirs() }
    }
}

object ProcessUtils {

    fun currentProcessName(): String? = try {
        // Before API 28 the name is the first NUL-separated field of /proc/self/cmdline; any error
        // gives null.
        if (Build.VERSION.SDK_INT >= 28) Application.getProcessName()
        else File("/proc/self/cmdline").readText().substringBefore('\u0000')
    } catch (t: Throwable) {
        null
    }
}

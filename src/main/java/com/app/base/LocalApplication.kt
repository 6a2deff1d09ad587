/*
 * Stores the Application handed to init so code without a Context can still reach one; getContext
 * before init throws, since the lateinit field is unset.
 */
package com.app.base

import android.app.Application
import android.content.Context

object LocalApplication {

    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    fun getContext(): Context = application
}

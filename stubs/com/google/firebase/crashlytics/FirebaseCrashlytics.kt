// Stand-in for Firebase Crashlytics (not served here): keeps the user id and recorded exceptions
// in memory instead of sending them.
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

class FirebaseCrashlytics {

    var userId: String? = null
        private set
    val exceptions = mutableListOf<Throwable>()

    fun setUserId(id: String) {
        userId = id
    }

    fun recordException(throwable: Throwable) {
        exceptions += throwable
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics get() = instance

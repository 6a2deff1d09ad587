// Stand-in for the Firebase entry point (Firebase is not served here).
package com.google.firebase

/**
 * Unlike Firebase Crashlytics, which reports the exception as non-fatal, this stub only keeps it
 * in a list.
 */
object Firebase

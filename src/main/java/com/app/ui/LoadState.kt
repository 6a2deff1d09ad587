/*
 * Loading is a plain class, so two instances are never equal; Cancel is one shared object.
 */
package com.app.ui

sealed class LoadState {
    class Loading : LoadState()
    data object Cancel : LoadState()
}

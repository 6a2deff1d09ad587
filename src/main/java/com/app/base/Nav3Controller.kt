package com.app.base

/**
 * The app's navigation back stack; the last route is the screen shown.
 */
class Nav3Controller {

    val backStack = mutableListOf<Any>()

    fun navigate(route: Any) {
        backStack.add(route)
    }
}

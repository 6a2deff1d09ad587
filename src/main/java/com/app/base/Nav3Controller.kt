/*
 * Records navigation as a back stack of route objects; navigate only appends, so the newest route
 * is always last.
 */
package com.app.base

class Nav3Controller {

    val backStack = mutableListOf<Any>()

    fun navigate(route: Any) {
        backStack.add(route)
    }
}

/*
 * Names an exchange by a type string for callers to compare with; here it matches the constant's
 * name.
 */
package com.app.base.bean.type

enum class Exchange(val type: String) {
    USOption("USOption")
}

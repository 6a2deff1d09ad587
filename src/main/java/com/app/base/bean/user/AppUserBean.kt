/*
 * User record of id and level; level defaults to 0 and equality compares both.
 */
package com.app.base.bean.user

data class AppUserBean(val userId: String, val level: Int = 0)

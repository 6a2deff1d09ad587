/*
 * Keeps users and tokens in the private "user" SharedPreferences and publishes the current user
 * through appUser. Each token set is three keys, access, expire and refresh, followed by a userId,
 * and a user's JSON sits under "user" plus its id. setAppUserBean saves the user, copies the
 * session tokens under that id, then emits the user; refreshLevel reuses it on code 0. loginOut
 * deletes only the session keys, while remove deletes one user's keys. Absent keys read as "" and
 * 0.
 */
package com.app.base.bean.user

import android.content.Context
import com.app.base.utils.getAppContext
import com.app.net.repository.SSORepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow

// Token keys without a userId suffix hold the current session's tokens.
object LocalUserUtils {

    val appUser = MutableStateFlow<AppUserBean?>(null)

    private val prefs get() = getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE)

    val accessToken: String get() = getUserToken("").first

    fun setToken(access: String, expire: Long, refresh: String) = putToken("", Triple(access, expire, refresh))

    fun getUserToken(userId: String) = prefs.run {
        Triple(getString("access$userId", "")!!, getLong("expire$userId", 0), getString("refresh$userId", "")!!)
    }

    private fun putToken(userId: String, token: Triple<String, Long, String>) = prefs.edit()
        .putString("access$userId", token.first).putLong("expire$userId", token.second)
        .putString("refresh$userId", token.third).apply()

    fun save(bean: AppUserBean) = prefs.edit().putString("user${bean.userId}", Gson().toJson(bean)).apply()

    fun remove(bean: AppUserBean) = removeKeys(bean.userId, "user")

    private fun removeKeys(userId: String, vararg others: String) =
        prefs.edit().apply { (listOf("access", "expire", "refresh") + others).forEach { remove(it + userId) } }.apply()

    fun setAppUserBean(bean: AppUserBean) {
        save(bean)
        // A copy, not a move, so accessToken still returns the session token afterwards.
        putToken(bean.userId, getUserToken(""))
        appUser.value = bean
    }

    fun loginOut() {
        removeKeys("")
        appUser.value = null
    }

    suspend fun refreshLevel() {
        SSORepository.userInfo().onSuccess { if (it.code == 0) setAppUserBean(it.data) }
    }
}

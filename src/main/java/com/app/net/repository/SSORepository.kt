/*
 * Client for the SSO and user endpoints. Every call posts a JSON map to a path relative to the
 * "app.server" base URL, which must end in '/' for Retrofit to resolve it, and sends the current
 * access token as Authorization. post wraps the whole exchange in runCatching, so network, HTTP
 * and parse errors come back as a failed Result rather than being thrown. Callers read code and
 * data themselves.
 */
package com.app.net.repository

import com.app.base.bean.user.AppUserBean
import com.app.base.bean.user.LocalUserUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

data class BaseResponse<T>(val code: Int, val msg: String, val data: T)

data class TokenData(val accessToken: String, val accessTokenExpire: Long, val refreshToken: String?)

/**
 * Unlike BaseResponse, code is a String here, so callers compare it with "0".
 */
data class ResetPwdResponse(val code: String, val msg: String)

private interface SSOApi {
    @POST
    suspend fun post(@Url url: String, @Body body: Map<String, @JvmSuppressWildcards Any>): JsonElement
}

object SSORepository {

    /**
     * The token is read on every request, so a token stored by setToken applies at once; with no
     * session, an empty value is sent.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("Authorization", LocalUserUtils.accessToken).build())
    }.build()

    // The "app.server" setting is read on each call, so a change takes effect at once.
    private val api
        get() = Retrofit.Builder().baseUrl(System.getProperty("app.server", "http://localhost:8080/")).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(SSOApi::class.java)

    /**
     * Reified T lets TypeToken capture the full generic type, such as BaseResponse<TokenData>, so
     * Gson builds typed nested data rather than maps.
     */
    private suspend inline fun <reified T> post(url: String, vararg body: Pair<String, Any>): Result<T> =
        runCatching { Gson().fromJson(api.post(url, mapOf(*body)), object : TypeToken<T>() {}.type) }

    suspend fun initPwd(pwd: String) = post<BaseResponse<TokenData>>("sso/initPwd", "password" to pwd)

    suspend fun resetPwd(sessionKey: String, pwd: String) =
        post<ResetPwdResponse>("sso/resetPwd", "sessionKey" to sessionKey, "password" to pwd)

    suspend fun changePwd(oldPwd: String, newPwd: String) =
        post<BaseResponse<Any?>>("sso/changePwd", "oldPassword" to oldPwd, "newPassword" to newPwd)

    /**
     * Maps a successful reply to its data flag; a failed call stays a failure.
     */
    suspend fun checkToken(token: String) = post<BaseResponse<Boolean>>("sso/checkToken", "token" to token).map { it.data }

    suspend fun unbindDevice(userId: Int) = post<BaseResponse<Any?>>("sso/unbindDevice", "userId" to userId)

    suspend fun userInfo() = post<BaseResponse<AppUserBean>>("user/info")
}

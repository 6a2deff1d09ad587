package com.app.net.repository

import com.app.base.bean.user.AppUserBean
import com.app.base.bean.user.LocalUserUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

data class BaseResponse<T>(val code: Int, val msg: String, val data: T)

data class TokenData(val accessToken: String, val accessTokenExpire: Long, val refreshToken: String?)

data class ResetPwdResponse(val code: String, val msg: String)

private interface SSOApi {
    @POST("sso/initPwd")
    suspend fun initPwd(@Body body: Map<String, String>): BaseResponse<TokenData>

    @POST("sso/resetPwd")
    suspend fun resetPwd(@Body body: Map<String, String>): ResetPwdResponse

    @POST("sso/changePwd")
    suspend fun changePwd(@Body body: Map<String, String>): BaseResponse<Any?>

    @POST("sso/checkToken")
    suspend fun checkToken(@Body body: Map<String, String>): BaseResponse<Boolean>

    @POST("sso/unbindDevice")
    suspend fun unbindDevice(@Body body: Map<String, Int>): BaseResponse<Any?>

    @POST("user/info")
    suspend fun userInfo(): BaseResponse<AppUserBean>
}

/**
 * The SSO server's calls. The base URL is the "app.server" setting; every call carries the session's
 * access token.
 */
object SSORepository {

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("Authorization", LocalUserUtils.accessToken).build())
    }.build()

    // Read on each call, so a changed setting takes effect at once.
    private val api
        get() = Retrofit.Builder().baseUrl(System.getProperty("app.server", "http://localhost:8080/")).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(SSOApi::class.java)

    suspend fun initPwd(pwd: String) = runCatching { api.initPwd(mapOf("password" to pwd)) }

    suspend fun resetPwd(sessionKey: String, pwd: String) =
        runCatching { api.resetPwd(mapOf("sessionKey" to sessionKey, "password" to pwd)) }

    suspend fun changePwd(oldPwd: String, newPwd: String) =
        runCatching { api.changePwd(mapOf("oldPassword" to oldPwd, "newPassword" to newPwd)) }

    suspend fun checkToken(token: String) = runCatching { api.checkToken(mapOf("token" to token)).data }

    suspend fun unbindDevice(userId: Int) = runCatching { api.unbindDevice(mapOf("userId" to userId)) }

    suspend fun userInfo() = runCatching { api.userInfo() }
}

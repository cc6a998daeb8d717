/*
 * Declares the HTTP endpoints for login, logout, profile lookup and update, tag lookup, following
 * and image upload. Every call is a POST under /api/v1.0, and all but the upload send a JSON body.
 */
package com.telbenex.main.login.services

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Image
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.User
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.models.UpdateUserInfo
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable

/**
 * Retrofit declarations for account and profile calls; each returns an unsubscribed call wrapped
 * in Observable, so nothing is sent until a caller subscribes.
 */
interface LoginService {
  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/user/login")
  fun login(@Body body: Map<String, String>): Observable<Response<User>>

  /**
   * This call is sent as multipart form data instead of JSON. The caller must supply the file part
   * plus token and type as separate text parts built as RequestBody values.
   */
  @Multipart
  @POST("/api/v1.0/util/uploadImage")
  fun uploadImage(@Part file: MultipartBody.Part, @Part("token") token: RequestBody, @Part("type") type: RequestBody): Observable<Response<Image>>

  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/util/tags")
  fun userTags(@Body body: Map<String, String>): Observable<Response<Data>>

  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/user/update")
  fun updateUserInfo(@Body body: UpdateUserInfo): Observable<Response<Data>>

  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/user/info")
  fun userInfo(@Body body: Map<String, String>): Observable<Response<UserInfo>>

  /**
   * The body map's value type is nullable, so callers may put entries with null values into it,
   * unlike the other map-based calls.
   */
  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/user/follow")
  fun follow(@Body body: Map<String, String?>): Observable<Response<Data>>

  @Headers("Content-Type: application/json;")
  @POST("/api/v1.0/user/logout")
  fun logout(@Body body: Map<String, String>): Observable<Response<Data>>
}

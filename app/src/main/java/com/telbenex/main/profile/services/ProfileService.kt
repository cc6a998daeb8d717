/*
 * Declares profile, media, gift, comment and chat endpoints as a Retrofit interface for RxJava 1.
 * Each method posts its map as the request body and returns an Observable of the shared Response
 * wrapper with a nullable payload. Nothing is sent until a caller subscribes, and callers choose
 * the threads for work and results.
 */
package com.telbenex.main.profile.services

import com.telbenex.main.common.dtos.Call
import com.telbenex.main.common.dtos.CommentList
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.GiftList
import com.telbenex.main.common.dtos.Image
import com.telbenex.main.common.dtos.QueryCid
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.TagList
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.dtos.VideoList
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface ProfileService {

    @POST("/api/v1.0/user/info")
    @JvmSuppressWildcards
    fun getUserProfile(@Body params: Map<String, String>): Observable<Response<UserInfo?>>

    @POST("/api/v1.0/util/tags")
    @JvmSuppressWildcards
    fun getUserTags(@Body params: Map<String, String>): Observable<Response<TagList?>>

    /**
     * Sets an explicit JSON Content-Type header, and its map values may be null, unlike most
     * methods here.
     */
    @POST("/api/v1.0/user/vlist")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun getVideoList(@Body params: Map<String, String?>): Observable<Response<VideoList?>>

    @POST("/api/v1.0/util/gifts")
    @JvmSuppressWildcards
    fun getGiftList(@Body params: Map<String, String>): Observable<Response<GiftList?>>

    @POST("/api/v1.0/util/clist")
    @JvmSuppressWildcards
    fun getCommentList(@Body params: Map<String, String>): Observable<Response<CommentList?>>

    @POST("/api/v1.0/util/zan")
    @JvmSuppressWildcards
    fun like(@Body params: Map<String, String>): Observable<Response<Data?>>

    @POST("/api/v1.0/user/follow")
    @JvmSuppressWildcards
    fun follow(@Body params: Map<String, String>): Observable<Response<Data?>>

    /**
     * Takes only a string map, not a multipart part, and returns an Image payload.
     */
    @POST("/api/v1.0/util/uploadImage")
    @JvmSuppressWildcards
    fun uploadAvatar(@Body params: Map<String, String>): Observable<Response<Image?>>

    @POST("/api/v1.0/util/comment")
    @JvmSuppressWildcards
    fun postComment(@Body params: Map<String, String>): Observable<Response<Data?>>

    @POST("/api/v1.0/video/del")
    @JvmSuppressWildcards
    fun deleteVideo(@Body params: Map<String, String>): Observable<Response<Data?>>

    @POST("/api/v1.0/util/del_comment")
    @JvmSuppressWildcards
    fun deleteComment(@Body params: Map<String, String>): Observable<Response<Data?>>


    @POST("/api/v1.0/user/update")
    @JvmSuppressWildcards
    fun updateProfile(@Body params: Map<String, String>): Observable<Response<Data?>>

    @POST("/api/v1.0/util/gift")
    @JvmSuppressWildcards
    fun giveGift(@Body params: Map<String, String>): Observable<Response<Data?>>

    /**
     * This method and each one below add the explicit JSON Content-Type header.
     */
    @POST("/api/v1.0/chat/query")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun queryCid(@Body params: Map<String, String>): Observable<Response<QueryCid?>>

    @POST("/api/v1.0/chat/start")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun startCall(@Body params: Map<String, String>): Observable<Response<Data?>>


    /**
     * The only chat method returning a Call payload. Its map values may be null, as in
     * getVideoList.
     */
    @POST("/api/v1.0/chat/call")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun call(@Body params: Map<String, String?>): Observable<Response<Call?>>

    /**
     * end and endCall post to the same path with the same parameter and return types, so either
     * sends that request.
     */
    @POST("/api/v1.0/chat/end")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun end(@Body params: Map<String, String>): Observable<Response<Data?>>


    @POST("/api/v1.0/chat/end")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun endCall(@Body params: Map<String, String>): Observable<Response<Data?>>

    @POST("/api/v1.0/user/report")
    @Headers("Content-Type: application/json;")
    @JvmSuppressWildcards
    fun report(@Body params: Map<String, String>): Observable<Response<Data?>>

}

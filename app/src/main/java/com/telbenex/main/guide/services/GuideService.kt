/*
 * Declares the Retrofit call that posts a JSON map of string pairs to the bind-video endpoint and
 * emits the Guide response as an RxJava Observable.
 */
package com.telbenex.main.guide.services

import com.telbenex.main.common.dtos.Guide
import com.telbenex.main.common.dtos.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface GuideService {
    @POST("api/v1.0/video/get_bind_video")
    @Headers("Content-Type: application/json;")
    fun getGuideVideoUrl(@Body params: Map<String, @JvmSuppressWildcards String>): Observable<Response<Guide>>
}

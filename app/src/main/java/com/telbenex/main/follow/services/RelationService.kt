/*
 * Declares the Retrofit POST call for the follow list, sending the parameter map as a JSON body
 * and returning an Rx Observable of a paged UserList response.
 */
package com.telbenex.main.follow.services

import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserList
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface RelationService {
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/followList")
    fun getFollowList(@Body params: Map<String, String?>): Observable<Response<UserList>>
}

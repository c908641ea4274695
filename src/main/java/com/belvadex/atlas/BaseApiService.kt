/*
 * Declares Retrofit calls that renew an access token and sign in, each wrapped in
 * AtlasAPIResponse.
 */
package com.belvadex.atlas

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface BaseApiService {
    @FormUrlEncoded
    @POST("auth/refresh")
    fun refreshAccessToken(
            @Field("refreshToken") refreshToken: String
    ): Call<AtlasAPIResponse<RefreshAccessTokenModel>>

    /** The answer holds accessToken, refreshToken and user. */
    @POST
    fun signIn(@Url endPoint: String, @Body body: Any): Call<AtlasAPIResponse<JsonObject>>
}

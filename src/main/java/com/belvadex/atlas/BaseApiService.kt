package com.belvadex.atlas

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sends the refresh token as a form field; the response wraps RefreshAccessTokenModel.
 */
interface BaseApiService {
    @FormUrlEncoded
    @POST("auth/refresh")
    fun refreshAccessToken(
            @Field("refreshToken") refreshToken: String
    ): Call<AtlasAPIResponse<RefreshAccessTokenModel>>
}

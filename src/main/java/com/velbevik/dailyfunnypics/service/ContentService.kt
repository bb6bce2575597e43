/*
 * A Retrofit interface where each call takes the full request URL through @Url and emits one
 * converted page response as an RxJava Single.
 */
package com.velbevik.dailyfunnypics.service

import com.velbevik.dailyfunnypics.service.response.DetailResponse
import com.velbevik.dailyfunnypics.service.response.PicturesResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface ContentService {
    @GET
    fun getPictures(@Url url : String?) : Single<PicturesResponse>

    @GET
    fun getDetail(@Url url : String?) : Single<DetailResponse>
}

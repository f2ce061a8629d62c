/*
 * Declares Retrofit suspend calls to create and update assessments, to create, list and read
 * dreams, and to create and fetch images. The paths have no leading slash, so they resolve against
 * the path of whatever base URL the Retrofit instance is built with.
 */
package net.zennorel.data.source.remote

import dream.api.AssessmentRequest
import dream.api.AssessmentResponse
import dream.api.BaseDreamPagingResponse
import dream.api.CreateImageRequest
import dream.api.CreateImageResponse
import dream.api.CreateInterpretationRequest
import dream.api.DreamResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DreamRestService {

	@POST("assessment/")
	suspend fun createAssessment(@Body request: AssessmentRequest): AssessmentResponse

	/**
	 * dreamId fills {dream_id}, and the request body replaces fields through PATCH.
	 */
	@PATCH("assessment/{dream_id}/")
	suspend fun updateAssessment(@Path("dream_id") dreamId: Int, @Body request: AssessmentRequest): AssessmentResponse

	@POST("dream/")
	suspend fun createInterpretation(@Body createInterpretation: CreateInterpretationRequest): DreamResponse

	/**
	 * Paging works by offset, so limit 20 with offset 40 requests the third page of twenty.
	 */
	@GET("dream/")
	suspend fun getDreamsList(@Query("limit") limit: Int, @Query("offset") offset: Int): BaseDreamPagingResponse<DreamResponse>

	@GET("dream/{id}/")
	suspend fun readInterpretation(@Path("id") dreamId: Int): DreamResponse

	@POST("dreams/image/")
	suspend fun createImage(@Body createImageRequest: CreateImageRequest): CreateImageResponse

	@GET("dreams/image/{id}/")
	suspend fun getImage(@Path("id") id: Int): Any

	companion object Factory {
		private const val ENDPOINT = "https://di.appservice.example/api/v2/"
	}
}

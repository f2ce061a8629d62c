/*
 * Declares the backend HTTP calls as a Retrofit interface, so each method becomes one request
 * whose relative path resolves against the base URL of the Retrofit instance. Almost all calls are
 * suspend functions that return the converted body or a raw ResponseBody; only the token refresh
 * returns a blocking Call. Most calls take the access token as an explicit Authorization argument,
 * which the caller must supply in full. Some calls add x-intake-info or x-client-id headers
 * instead, and the media, dream and auth calls send none. Most query values are marked encoded, so
 * callers must pass text that is already escaped.
 */
package net.zennorel.data.source.remote

import app.auth.AuthChannelResponse
import app.auth.AuthLoginResponse
import app.auth.AuthRequest
import app.auth.CallDataRequest
import app.auth.ChannelRequest
import app.auth.UserRegistrationRequest
import app.auth.UserRegistrationResponse
import auth.AuthResponse
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.UnreadCountResponse
import app.countries2.CountryIsoResponse
import app.coupon.CouponResponse
import dream.api.AssessmentRequest
import dream.api.AssessmentResponse
import dream.api.CreateImageRequest
import dream.api.CreateImageResponse
import dream.api.CreateInterpretationRequest
import dream.api.DreamResponse
import app.media.EpisodeResponse
import app.media.TvShowResponse
import app.chat2.MessageResponse
import app.chat2.SendMessageRequest
import app.model.AssignedTherapistResponse
import app.model.DeeplinkDataRequest
import app.model.DeleteAvatarRequest
import app.model.LanguageResponse
import app.model.UpdateLanguageRequest
import app.model.UserResponse
import app.purchase.PurchaseSessionRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import app.questionnaire.QuestionnaireAnswers
import app.questionnaire.UpdateQuestionnaireRequest
import report.ReportRequest
import request.PushRequest
import app.response.BasePagingResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import therapistdata.ProfileViewsBatchDto
import therapistdata.ReviewRequest
import app.therapist.dto.ReviewResponse
import app.therapist.dto.SelectTherapistRequest
import app.therapist.dto.SelectTherapistWithDataRequest
import app.therapist.dto.TherapistProfileResponse
import app.therapist.dto.TherapistResponse
import app.therapist.dto.TherapistShortResponse
import app.timeslot.ActiveSessionResponse
import app.timeslot.CancelSlotRequest
import app.timeslot.OccupationNowValidationResponse
import app.timeslot.OccupyNowTimeSlotRequest
import app.timeslot.SessionCountResponse
import app.timeslot.TimeSlotsResponse

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's own path and does not
 * replace it.
 */
interface RestService {

    /**
     * This is a blocking Call rather than a suspend function, so it can be run synchronously, for
     * example from an OkHttp authenticator. The token is sent form-encoded.
     */
    @FormUrlEncoded
    @POST("refresh-tokens")
    fun oauthRefreshSync(
        @Field("refresh_token") refreshToken: String?
    ): Call<AuthResponse>

    /**
     * This call sends no Authorization argument. The raw ResponseBody it returns has to be read or
     * closed by the caller to release the connection.
     */
    @POST("sessions")
    suspend fun sendCallData(@Body body: CallDataRequest): ResponseBody

    /**
     * The intake token goes in a separate header, and this call carries no Authorization header.
     */
    @POST("users")
    suspend fun userRegistrationV2(
        @Body body: UserRegistrationRequest,
        @Header("x-intake-info") token: String
    ): UserRegistrationResponse

    /**
     * Retrofit sends the token string as the whole header value, so any scheme prefix must already
     * be part of it.
     */
    @GET("users/profile")
    suspend fun getUserProfile(
        @Header("Authorization") token: String
    ): UserResponse

    @HTTP(method = "DELETE", path = "users/profile/avatar", hasBody = true)
    suspend fun deleteAvatar(
        @Header("Authorization") token: String,
        @Body body: DeleteAvatarRequest
    ): ResponseBody

    /**
     * With encoded = true, Retrofit does not percent-encode the value, so callers must escape
     * reserved characters themselves.
     */
    @PATCH("users/profile/language")
    suspend fun updateLanguage(
        @Header("Authorization") token: String,
        @Query(
            value = "lang",
            encoded = true
        ) slug: String
    ): ResponseBody

    /**
     * This differs from updateLanguage, which PATCHes a single slug in the query; here a POST
     * carries the whole request as a converted body.
     */
    @POST("users/profile/languages")
    suspend fun updateLanguages(
        @Header("Authorization") token: String,
        @Body body: UpdateLanguageRequest
    ): ResponseBody

    /**
     * The response array is converted straight into the list, with no paging wrapper.
     */
    @GET("languages")
    suspend fun getAvailableLanguages(
        @Header("Authorization") token: String
    ): List<LanguageResponse>

    /**
     * The timezone is sent as an unescaped query value. Identifiers that contain '/' or '+' pass
     * through as is.
     */
    @POST("users/profile/timezone")
    suspend fun saveTimeZone(
        @Header("Authorization") token: String,
        @Query(
            value = "timezone",
            encoded = true
        ) timeZone: String
    ): ResponseBody

    /**
     * UpdateQuestionnaireRequest is also the body of getAvailableTherapistsWithData, so the same
     * answers can either be saved or used to filter therapists.
     */
    @POST("users/profile/questionnaire")
    suspend fun updateQuestionnaire(
        @Header("Authorization") token: String,
        @Body body: UpdateQuestionnaireRequest
    ): ResponseBody

    /**
     * Returns Unit, so the response body is discarded.
     */
    @PATCH("users/profile/notifications")
    suspend fun setNotificationEnabled(
        @Header("Authorization") token: String,
        @Query(
            value = "uuid",
            encoded = true
        ) uuid: String,
        @Query(
            value = "enabled",
            encoded = true
        ) enabled: Boolean,
        @Query(
            value = "os_identifier",
            encoded = true
        ) deviceId: String
    )

    /**
     * The id goes out unescaped, as with the other encoded query values.
     */
    @PUT("users/profile/freshchat_id")
    suspend fun updateFreshchatId(
        @Header("Authorization") token: String,
        @Query(
            value = "freshchat_id",
            encoded = true
        ) freshChatId: String
    ): ResponseBody

    /**
     * The call has no body, query or path value. Because PATCH needs a body, Retrofit sends an
     * empty one.
     */
    @PATCH("users/profile/app_version")
    suspend fun updateClientVersion(@Header("Authorization") token: String): ResponseBody

    /**
     * Reads the categories as a single QuestionnaireAnswers object, not as a list.
     */
    @GET("users/questionnaire/categories")
    suspend fun getCategories(
        @Header("Authorization") token: String
    ): QuestionnaireAnswers

    /**
     * Posts the push payload, and the caller gets back the raw body.
     */
    @POST("push-notifications/check")
    suspend fun sendPushClicked(
        @Header("Authorization") token: String,
        @Body body: PushRequest
    ): ResponseBody

    /**
     * None of the three auth calls below sends an Authorization header. The same AuthRequest type
     * serves both asking for a code and logging in.
     */
    @POST("auth/request-code")
    suspend fun authRequest(
        @Body body: AuthRequest
    ): ResponseBody

    /**
     * Same body type as authRequest, but this call returns the parsed AuthLoginResponse instead of
     * a raw body.
     */
    @POST("auth/login")
    suspend fun authLogin(
        @Body body: AuthRequest
    ): AuthLoginResponse

    /**
     * Sends a ChannelRequest without any token and returns AuthChannelResponse.
     */
    @POST("auth/channel")
    suspend fun authChannel(
        @Body body: ChannelRequest
    ): AuthChannelResponse

    /**
     * The PUT carries only the device id in the query. Retrofit adds an empty body, because PUT
     * needs one.
     */
    @PUT("push-notifications/status")
    suspend fun disablePush(
        @Header("Authorization") token: String,
        @Query(
            value = "os_identifier",
            encoded = true
        ) deviceId: String
    ): ResponseBody

    @GET("therapists/{uuid}/chat/{chat_uuid}")
    suspend fun getChat(
        @Header("Authorization") token: String,
        @Path("uuid") conversationUuid: String,
        @Path("chat_uuid") chatUuid: String
    ): ChatResponse

    /**
     * The caller builds the body, for example InputStreamRequestBody, so it sets the content type.
     */
    @POST("files")
    suspend fun uploadFile(
        @Header("Authorization") token: String,
        @Body file: RequestBody
    ): ResponseBody

    /**
     * The RequestBody is sent as built by the caller.
     */
    @POST("users/profile/data")
    suspend fun submitData(
        @Header("Authorization") token: String,
        @Body body: RequestBody
    ): ResponseBody

    /**
     * Page numbers come back wrapped in BasePagingResponse. An Int query value is sent as its
     * decimal string, for example page=2.
     */
    @GET("therapists/{uuid}/messages")
    suspend fun getChats(
        @Header("Authorization") token: String,
        @Path("uuid") conversationUuid: String,
        @Query(
            value = "page",
            encoded = true
        ) page: Int
    ): BasePagingResponse<ChatResponse>

    /**
     * Both parts are nullable. Retrofit skips a null part rather than sending it empty.
     */
    @POST("therapists/messages")
    @Multipart
    suspend fun sendAttachment(
        @Header("Authorization") token: String,
        @Part("message") message: RequestBody?,
        @Part file: MultipartBody.Part?
    ): ResponseBody

    /**
     * This path starts with "messages", not "therapists". The Boolean goes out as "true" or
     * "false", and the updated ChatResponse is returned.
     */
    @PATCH("messages/{uuid}/mute")
    suspend fun muteChat(
        @Header("Authorization") token: String,
        @Path("uuid") conversationUuid: String,
        @Query(
            value = "chat",
            encoded = true
        ) chatUuid: String,
        @Query(
            value = "status",
            encoded = true
        ) mute: Boolean
    ): ChatResponse

    /**
     * Uses the same two path values as getChat, but under the "messages" segment.
     */
    @DELETE("therapists/{uuid}/messages/{chat_uuid}")
    suspend fun deleteChat(
        @Header("Authorization") token: String,
        @Path("uuid") conversationUuid: String,
        @Path("chat_uuid") chatUuid: String
    ): ResponseBody

    /**
     * The path ends in a newline character, and Retrofit sends that as part of the URL.
     */
    @PUT("therapists/{uuid}/messages/{chat_uuid}\n")
    suspend fun blockChat(
        @Header("Authorization") token: String,
        @Path("uuid") conversationUuid: String,
        @Path("chat_uuid") chatUuid: String,
        @Query(
            value = "status",
            encoded = true
        ) block: Boolean
    ): ResponseBody

    /**
     * The therapist uuid goes in the query, and the call returns the current session for that
     * therapist.
     */
    @GET("chat-sessions/active")
    suspend fun getActiveSession(
        @Header("Authorization") token: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) uuid: String
    ): ActiveSessionResponse

    /**
     * This is the only chat-session call that sends no Authorization header.
     */
    @POST("chat-sessions/{uuid}/end")
    suspend fun endSession(
        @Path("uuid") sessionId: Int
    ): ResponseBody

    /**
     * The Kotlin names do not match the query keys: sessionUuid goes out as therapist_uuid and
     * conversationUuid as os_identifier. Callers must pass values in key order.
     */
    @PATCH("chat-sessions/{uuid}/extend")
    suspend fun extendSession(
        @Header("Authorization") token: String,
        @Path("uuid") chatUuid: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) sessionUuid: String,
        @Query(
            value = "os_identifier",
            encoded = true
        ) conversationUuid: String,
        @Query(
            value = "minutes",
            encoded = true
        ) minutes: Int
    ): ChatSessionResponse

    /**
     * Here the path takes an Int session id, like endSession, where the other chat-session paths
     * take uuid strings.
     */
    @POST("chat-sessions/{uuid}/proceed")
    suspend fun proceedSession(
        @Header("Authorization") token: String,
        @Path("uuid") sessionId: Int
    ): ResponseBody

    /**
     * The GET form takes only the filters in the query. The POST form below adds questionnaire
     * answers in the body.
     */
    @GET("therapists/available")
    suspend fun getAvailableTherapists(
        @Header("Authorization") token: String,
        @Query(
            value = "favorite",
            encoded = true
        ) favorite: Boolean,
        @Query(
            value = "page",
            encoded = true
        ) page: Int
    ): BasePagingResponse<TherapistResponse>

    /**
     * Same path as getAvailableTherapists, but as a POST, so the answers can travel in the body
     * next to the same favorite and page queries.
     */
    @POST("therapists/available")
    suspend fun getAvailableTherapistsWithData(
        @Header("Authorization") token: String,
        @Query(
            value = "favorite",
            encoded = true
        ) favorite: Boolean,
        @Query(
            value = "page",
            encoded = true
        ) page: Int,
        @Body updateQuestionnaireRequest: UpdateQuestionnaireRequest
    ): BasePagingResponse<TherapistResponse>

    /**
     * Takes the same favorite and page queries and paging result as getAvailableTherapists, at a
     * different path.
     */
    @GET("therapists/new")
    suspend fun getNewTherapists(
        @Header("Authorization") token: String,
        @Query(
            value = "favorite",
            encoded = true
        ) favorite: Boolean,
        @Query(
            value = "page",
            encoded = true
        ) page: Int
    ): BasePagingResponse<TherapistResponse>

    /**
     * This posts to the same endpoint as selectTherapistWithData and differs only in the body
     * type.
     */
    @POST("therapists/assign")
    suspend fun selectTherapist(
        @Header("Authorization") token: String,
        @Body selectTherapistRequest: SelectTherapistRequest,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String
    ): ResponseBody

    /**
     * The query value is added to the URL whatever its position in the argument list; only the
     * body type differs from selectTherapist.
     */
    @POST("therapists/assign")
    suspend fun selectTherapistWithData(
        @Header("Authorization") token: String,
        @Body selectTherapistRequest: SelectTherapistWithDataRequest,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String
    ): ResponseBody

    /**
     * Returns AssignedTherapistResponse for the current token, and sends no path or query value.
     */
    @GET("therapists/assigned")
    suspend fun getAssignedTherapist(
        @Header("Authorization") token: String
    ): AssignedTherapistResponse

    /**
     * The therapist goes in the query and the review in the converted body.
     */
    @POST("reviews")
    suspend fun createReview(
        @Header("Authorization") token: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) uuid: String,
        @Body request: ReviewRequest
    ): ResponseBody

    /**
     * Same paging scheme as getChats. The page number is passed through as given.
     */
    @GET("therapists/{uuid}/reviews")
    suspend fun getReviews(
        @Header("Authorization") token: String,
        @Path("uuid") therapistUuid: String,
        @Query(
            value = "page",
            encoded = true
        ) page: Int
    ): BasePagingResponse<ReviewResponse>

    /**
     * The "uuid" path segment takes chatUuid and the "id" segment takes uuid. The type is
     * left out when the caller gives none.
     */
    @POST("therapists/{uuid}/services/{id}/question")
    suspend fun sendServiceAnswer(
        @Header("Authorization") token: String,
        @Path("uuid") chatUuid: String,
        @Path("id") uuid: String,
        @Query(
            value = "message",
            encoded = true
        ) answer: String,
        @Query(
            value = "type",
            encoded = true
        ) type: String? = null
    ): MessageResponse

    /**
     * Sends a whole batch of profile views in one request body.
     */
    @POST("therapists/services/impression")
    suspend fun addImpression(
        @Header("Authorization") token: String,
        @Body request: ProfileViewsBatchDto
    ): ResponseBody

    /**
     * The return type Any leaves the response shape to the converter.
     */
    @POST("v2/reports")
    suspend fun sendReport(
        @Header("Authorization") token: String,
        @Body body: ReportRequest
    ): Any

    /**
     * Both uuids go in the query. As with sendReport, the result is typed Any.
     */
    @GET("v2/reports/status")
    suspend fun getReportStatus(
        @Header("Authorization") token: String,
        @Query(
            value = "session_uuid",
            encoded = true
        ) sessionUuid: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String
    ): Any

    /**
     * The fixed header applies only to sendBookingData and is sent alongside the Authorization
     * argument. A null offset is left out of the query.
     */
    @Headers(
        "X-Requested-With: XMLHttpRequest"
    )
    /**
     * The path has a bare "before" query key fixed in it. The annotated query parameters are added
     * after it.
     */
    @POST("therapists/schedule/booked?before")
    @Multipart
    suspend fun sendBookingData(
        @Header("Authorization") token: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String,
        @Query(
            value = "month",
            encoded = true
        ) currentMonth: String,
        @Query(
            value = "year",
            encoded = true
        ) currentYear: String,
        @Query(
            value = "timezone",
            encoded = true
        ) currentTimezone: String,
        @Query(
            value = "offset",
            encoded = true
        ) currentOffset: String?,
        @Part("body") body: RequestBody,
        @Part avatar: MultipartBody.Part
    ): MessageResponse

    /**
     * The raw time string is the whole request body.
     */
    @POST("therapists/schedule/now/validate")
    suspend fun validateNowSlot(
        @Header("Authorization") token: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String?,
        @Body time: String
    ): OccupationNowValidationResponse

    /**
     * Posts the chosen slot. The PUT to the same path below cancels a slot and returns the updated
     * slots.
     */
    @POST("therapists/schedule/now")
    suspend fun occupyNowTimeSlot(
        @Header("Authorization") token: String,
        @Body body: OccupyNowTimeSlotRequest
    ): ResponseBody

    /**
     * Same path as occupyNowTimeSlot, with PUT and a CancelSlotRequest body. It returns
     * TimeSlotsResponse instead of a raw body.
     */
    @PUT("therapists/schedule/now")
    suspend fun cancelSlotUser(
        @Header("Authorization") token: String,
        @Body body: CancelSlotRequest
    ): TimeSlotsResponse

    /**
     * Shares its path with sendBookingData, but as a GET with no query, and returns the booked
     * slots.
     */
    @GET("therapists/schedule/booked")
    suspend fun getBookedTimeSlotsMonth(
        @Header("Authorization") token: String
    ): TimeSlotsResponse

    /**
     * Unlike getBookedTimeSlotsMonth, this call takes a therapist uuid in the path.
     */
    @GET("therapists/{therapist_uuid}/schedule")
    suspend fun getTimeSlotsMonth(
        @Header("Authorization") token: String,
        @Path("therapist_uuid") therapistUuid: String
    ): TimeSlotsResponse

    /**
     * The next session comes back as a raw ResponseBody, so the caller parses it.
     */
    @GET("chat-sessions/booked/next")
    suspend fun getNextSessionForUser(
        @Header("Authorization") token: String
    ): ResponseBody

    /**
     * Returns a SessionCountResponse. Only the Authorization header is sent.
     */
    @GET("chat-sessions/count")
    suspend fun getSessionsCount(
        @Header("Authorization") token: String
    ): SessionCountResponse

    /**
     * The therapist uuid is a percent-encoded path value, not a query.
     */
    @GET("therapists/{therapist_uuid}/profile")
    suspend fun getTherapistProfileByUuid(
        @Header("Authorization") token: String,
        @Path("therapist_uuid") therapistUuid: String
    ): TherapistProfileResponse

    /**
     * Returns a plain list of short therapist entries, not a paged response.
     */
    @GET("therapists/top")
    suspend fun getTherapistsOfTheDay(
        @Header("Authorization") token: String
    ): List<TherapistShortResponse>

    /**
     * The query named "type" takes the chatUuid argument. Both parts go in one multipart body.
     */
    @POST("therapists/messages/attach")
    @Multipart
    suspend fun sendMessage(
        @Header("Authorization") token: String,
        @Query(
            value = "type",
            encoded = true
        ) chatUuid: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) uuid: String,
        @Part("sessionUuid") sessionUuid: String?,
        @Part("message") request: SendMessageRequest
    ): MessageResponse

    /**
     * Takes only the Authorization header and returns UnreadCountResponse.
     */
    @GET("messages/unread")
    suspend fun getUnreadCount(
        @Header("Authorization") token: String
    ): UnreadCountResponse

    /**
     * The message uuid goes in the path, and sender and therapist in the query. PUT with no body
     * gets an empty one from Retrofit.
     */
    @PUT("messages/{uuid}")
    suspend fun readMessage(
        @Header("Authorization") token: String,
        @Path("uuid") messageUuid: String,
        @Query(
            value = "sender",
            encoded = true
        ) sender: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) therapistUuid: String
    ): ResponseBody

    /**
     * The query named "therapist_uuid" takes the typing argument, and "user_uuid" takes chatUuid.
     */
    @POST("therapists/typing")
    suspend fun sendTypingStatus(
        @Header("Authorization") token: String,
        @Query(
            value = "user_uuid",
            encoded = true
        ) chatUuid: String,
        @Query(
            value = "therapist_uuid",
            encoded = true
        ) typing: String
    ): ResponseBody

    /**
     * Sends the uuid as the x-client-id header next to the Authorization header, with the deeplink
     * data in the body.
     */
    @POST("deeplinks")
    suspend fun sendAppsflyerData(
        @Header("Authorization") token: String,
        @Header("x-client-id") uuid: String,
        @Body body: DeeplinkDataRequest
    ): ResponseBody

    /**
     * Nullable fields left null are left out of the form. The first name is always sent.
     */
    @FormUrlEncoded
    @POST("users/profile/registration")
    suspend fun completeRegistration(
        @Header("Authorization") userToken: String,
        @Field(
            value = "first_name",
            encoded = true
        ) firstName: String,
        @Field(
            value = "last_name",
            encoded = true
        ) lastName: String?,
        @Field(
            value = "avatar",
            encoded = true
        ) avatarUrl: String?,
        @Header("x-intake-info") token: String,
        @Field(
            value = "age",
            encoded = true
        ) age: Int?
    ): Any

    /**
     * Header and query arguments can come in any order, because Retrofit places each by its
     * annotation.
     */
    @GET("coupons")
    suspend fun getCoupon(
        @Header("Authorization") token: String,
        @Query(
            value = "code",
            encoded = true
        ) couponCode: String,
        @Header("x-client-id") uuid: String
    ): CouponResponse

    /**
     * Same code query as getCoupon. This call sends no x-client-id header and returns the coupon
     * as applied.
     */
    @POST("coupons/apply")
    suspend fun applyCoupon(
        @Header("Authorization") token: String,
        @Query(
            value = "code",
            encoded = true
        ) couponCode: String
    ): CouponResponse

    /**
     * x-client-id is nullable here. Retrofit leaves out a null header.
     */
    @GET("users/coupons")
    suspend fun getAppliedCoupon(
        @Header("Authorization") token: String,
        @Header("x-client-id") uuid: String?
    ): ResponseBody

    /**
     * Returns every coupon as a list and needs x-client-id, unlike applyCoupon.
     */
    @GET("coupons/explore")
    suspend fun getCoupons(
        @Header("Authorization") token: String,
        @Header("x-client-id") uuid: String
    ): List<CouponResponse>

    /**
     * Each value of ServiceInformation becomes one form field.
     */
    @FormUrlEncoded
    @POST("service-information")
    suspend fun serviceInformation(
        @Field("deviceId") deviceId: String,
        @Field("deviceType") deviceType: String,
        @Field("os") os: String,
        @Field("type") type: String
    ): ResponseBody

    /**
     * This call and the media and dream calls below it take no Authorization argument.
     */
    @GET("media/tv-shows/{id}")
    suspend fun getTvShow(
        @Path("id") showId: Int
    ): TvShowResponse

    /**
     * The element types are left untyped, so callers must cast the items.
     */
    @GET("media/tv-shows/categories")
    suspend fun getDefaults(): List<Any?>?

    @GET("media/tv-shows/trailers/latest")
    suspend fun getLatest(): List<Any?>?

    @GET("media/episodes/{id}")
    suspend fun getEpisode(
        @Path("id") episodeId: Int
    ): EpisodeResponse

    /**
     * Paths in this group end with a trailing slash, which is sent as written.
     */
    @GET("dream-details/{id}/interpretation/")
    suspend fun readInterpretation(@Path("id") id: Int): DreamResponse

    /**
     * Posts the request to the interpretation path without an id, and returns the same
     * DreamResponse as readInterpretation.
     */
    @POST("dream-details/interpretation/")
    suspend fun createInterpretation(@Body interpretationRequest: CreateInterpretationRequest): DreamResponse

    /**
     * Returns an untyped list, whereas createAssessment and updateAssessment return
     * AssessmentResponse.
     */
    @GET("mood-assessments/{id}/")
    suspend fun getAssessment(@Path("id") id: Int): List<Any?>?

    @POST("mood-assessments/")
    suspend fun createAssessment(@Body request: AssessmentRequest): AssessmentResponse

    /**
     * PATCH sends the full AssessmentRequest body to the id path.
     */
    @PATCH("mood-assessments/{id}/")
    suspend fun updateAssessment(
        @Path("id") id: Int,
        @Body request: AssessmentRequest
    ): AssessmentResponse

    /**
     * Takes no token argument, and returns the converted CreateImageResponse.
     */
    @POST("openai-generate-image/")
    suspend fun createImage(@Body createImageRequest: CreateImageRequest): CreateImageResponse

    /**
     * The paths of the calls below are not written anywhere in the code; these are the ones the
     * stand-in of stubs/server serves.
     */
    @GET("therapists/chat/{chat_uuid}/messages")
    suspend fun getMessages(
        @Header("Authorization") token: String,
        @Path("chat_uuid") chatUuid: String,
        @Query("after_uuid") afterUuid: String?,
        @Query("before_uuid") beforeUuid: String?,
        @Query("type") type: String,
        @Query("paged") paged: Boolean,
        @Query("size") size: Int?
    ): BasePagingResponse<MessageResponse>

    /**
     * These queries are not marked encoded, so Retrofit percent-encodes them. None is nullable, so
     * all five are always sent.
     */
    @GET("chat-sessions/packages")
    suspend fun getSessions(
        @Header("Authorization") token: String,
        @Query("platform") platform: String,
        @Query("lang") lang: String,
        @Query("promo") promo: Boolean,
        @Query("code") code: String
    ): ResponseBody

    /**
     * The platform goes in the query, and the purchase data goes in the body.
     */
    @POST("chat-sessions/purchase")
    suspend fun purchaseSession(
        @Header("Authorization") token: String,
        @Body request: PurchaseSessionRequest,
        @Query("platform") platform: String
    ): ResponseBody

    /** The push token of a device, for the user of that uuid (ProfileRepository.signIn). */
    @POST("push-notifications/token")
    suspend fun sendToken(
        @Query("push_token") pushToken: String,
        @Query("device_id") deviceId: String,
        @Query("user_uuid") userUuid: String,
        @Query("provider") provider: String
    ): ResponseBody

    /**
     * Both the list and its items may be null.
     */
    @GET("get-languages/")
    suspend fun getAllItems(): List<CountryIsoResponse?>?
}

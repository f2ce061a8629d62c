/*
 * Declares the app's server calls for auth, registration, therapists, time slots, chat, coupons,
 * push, horoscope, media and dream interpretation. Every member but oauthRefreshSync suspends, and
 * each returns either a typed response or a raw OkHttp ResponseBody that the receiver has to read
 * and close. Most calls take the session token as an explicit argument, so callers must have one
 * before calling; the auth, country, horoscope, media and dream calls, among others, take none.
 * Most lists are paged by page number, while messages are paged by message cursors.
 */
package net.zennorel.data.source.remote

import app.auth.AuthChannelResponse
import app.auth.AuthLoginResponse
import app.auth.AuthRequest
import app.auth.CallDataRequest
import app.auth.ChannelRequest
import app.auth.UserRegistrationRequest
import app.auth.UserRegistrationResponse
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.UnreadCountResponse
import app.chat2.MessageResponse
import app.chat2.SendMessageRequest
import app.countries2.CountryIsoResponse
import app.coupon.CouponResponse
import app.horoscope.model.HoroscopeResponse
import app.horoscope.model.ZodiacSignResponse
import app.media.EpisodeResponse
import app.media.TvShowResponse
import app.model.AssignedTherapistResponse
import app.model.DeeplinkDataRequest
import app.model.DeleteAvatarRequest
import app.model.LanguageResponse
import app.model.ServiceInformation
import app.model.UpdateLanguageRequest
import app.model.UserResponse
import app.purchase.PurchaseSessionRequest
import app.questionnaire.QuestionnaireAnswers
import app.questionnaire.UpdateQuestionnaireRequest
import app.response.BasePagingResponse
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
import auth.AuthResponse
import dream.api.AssessmentRequest
import dream.api.BaseDreamPagingResponse
import dream.api.AssessmentResponse
import dream.api.CreateImageRequest
import dream.api.CreateImageResponse
import dream.api.CreateInterpretationRequest
import dream.api.DreamResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import request.PushRequest
import retrofit2.Call
import therapistdata.ProfileViewsBatchDto
import therapistdata.ReviewRequest

/**
 * The app's data source for the servers, implemented by RemoteDataSourceImpl over RestService,
 * DreamRestService and HoroscopeRestService.
 */
interface RemoteApi {

    /**
     * Takes no token, as authRequest and authChannel don't either; the same AuthRequest body
     * serves both login and authRequest, but authRequest hands back an unparsed body.
     */
    suspend fun authLogin(body: AuthRequest): AuthLoginResponse

    suspend fun authRequest(body: AuthRequest): ResponseBody

    suspend fun authChannel(body: ChannelRequest): AuthChannelResponse

    /**
     * Unlike the auth calls above, registration needs a token, passed after the request body.
     */
    suspend fun userRegistrationV2(
        request: UserRegistrationRequest,
        token: String
    ): UserRegistrationResponse

    suspend fun getUserProfile(token: String): UserResponse

    suspend fun getSessionsCount(token: String): SessionCountResponse

    suspend fun getAssignedTherapist(token: String): AssignedTherapistResponse

    /**
     * The same UpdateQuestionnaireRequest type is also sent as a body by
     * getAvailableTherapistsWithData.
     */
    suspend fun updateQuestionnaire(
        token: String,
        request: UpdateQuestionnaireRequest
    ): ResponseBody

    suspend fun getCategories(token: String): QuestionnaireAnswers

    /**
     * Page-numbered: each call returns one BasePagingResponse page, so the caller tracks which
     * page to ask for next.
     */
    suspend fun getAvailableTherapists(
        token: String,
        isOnline: Boolean,
        page: Int
    ): BasePagingResponse<TherapistResponse>

    suspend fun getNewTherapists(
        token: String,
        isNewOnly: Boolean,
        page: Int
    ): BasePagingResponse<TherapistResponse>

    /**
     * Same paging as getAvailableTherapists, with the questionnaire request added as a body.
     */
    suspend fun getAvailableTherapistsWithData(
        token: String,
        isOnline: Boolean,
        page: Int,
        request: UpdateQuestionnaireRequest
    ): BasePagingResponse<TherapistResponse>

    suspend fun getTherapistProfileByUuid(token: String, uuid: String): TherapistProfileResponse

    /**
     * therapistUuid names the therapist separately from the body; selectTherapistWithData has the
     * same shape with a different request type.
     */
    suspend fun selectTherapist(
        token: String,
        request: SelectTherapistRequest,
        therapistUuid: String
    ): ResponseBody

    suspend fun getReviews(
        token: String,
        therapistUuid: String,
        page: Int
    ): BasePagingResponse<ReviewResponse>

    suspend fun createReview(
        token: String,
        therapistUuid: String,
        request: ReviewRequest
    ): ResponseBody

    /**
     * Returns a plain list rather than a page, unlike the therapist listings above.
     */
    suspend fun getTherapistsOfTheDay(token: String): List<TherapistShortResponse>

    suspend fun selectTherapistWithData(
        token: String,
        request: SelectTherapistWithDataRequest,
        therapistUuid: String
    ): ResponseBody

    suspend fun getAvailableLanguages(token: String): List<LanguageResponse>

    suspend fun updateLanguage(token: String, therapistUuid: String): ResponseBody

    suspend fun updateLanguages(token: String, request: UpdateLanguageRequest): ResponseBody

    suspend fun occupyNowTimeSlot(token: String, request: OccupyNowTimeSlotRequest): ResponseBody

    /**
     * timeSlotUuid accepts null, while therapistUuid is always required.
     */
    suspend fun validateNowSlot(
        token: String,
        timeSlotUuid: String?,
        therapistUuid: String
    ): OccupationNowValidationResponse

    /**
     * Returns a TimeSlotsResponse, the same type as the month queries below, instead of an
     * unparsed body.
     */
    suspend fun cancelSlotUser(token: String, request: CancelSlotRequest): TimeSlotsResponse

    suspend fun getBookedTimeSlotsMonth(token: String): TimeSlotsResponse

    suspend fun getTimeSlotsMonth(token: String, month: String): TimeSlotsResponse

    suspend fun addImpression(token: String, request: ProfileViewsBatchDto): ResponseBody

    /**
     * This and the chat calls below address a conversation by the userUuid and therapistUuid pair
     * rather than by a chat id.
     */
    suspend fun getChat(token: String, userUuid: String, therapistUuid: String): ChatResponse

    suspend fun readMessage(
        token: String,
        userUuid: String,
        therapistUuid: String,
        messageUuid: String
    ): ResponseBody

    suspend fun sendTypingStatus(
        token: String,
        userUuid: String,
        therapistUuid: String
    ): ResponseBody

    suspend fun deleteChat(token: String, userUuid: String, therapistUuid: String): ResponseBody

    suspend fun blockChat(
        token: String,
        userUuid: String,
        therapistUuid: String,
        isBlock: Boolean
    ): ResponseBody

    /**
     * Unlike blockChat, which returns an unparsed body, muting returns a ChatResponse.
     */
    suspend fun muteChat(
        token: String,
        userUuid: String,
        therapistUuid: String,
        isMuteChat: Boolean
    ): ChatResponse

    /**
     * Page-numbered like the therapist listings, scoped to one userUuid.
     */
    suspend fun getChats(
        token: String,
        userUuid: String,
        page: Int
    ): BasePagingResponse<ChatResponse>

    suspend fun getUnreadCount(token: String): UnreadCountResponse

    /**
     * Takes no token, so the country list can be fetched without a session.
     */
    suspend fun getAll(): List<CountryIsoResponse>

    /**
     * sessionId accepts null.
     */
    suspend fun getAppliedCoupon(token: String, sessionId: String?): ResponseBody

    suspend fun applyCoupon(token: String, promoCode: String): CouponResponse

    suspend fun getCoupon(token: String, promoCode: String, couponUuid: String): CouponResponse

    suspend fun getCoupons(token: String, promoCode: String): List<CouponResponse>

    suspend fun serviceInformation(request: ServiceInformation): ResponseBody

    suspend fun getActiveSession(token: String, therapistUuid: String): ActiveSessionResponse

    /**
     * The caller builds the whole RequestBody, including its media type; updateProfile takes its
     * body the same way.
     */
    suspend fun submitForm(token: String, request: RequestBody): ResponseBody

    suspend fun updateProfile(token: String, request: RequestBody): ResponseBody

    /**
     * Blocking, so it can run on an OkHttp authenticator thread.
     */
    fun oauthRefreshSync(refreshToken: String?): Call<AuthResponse>

    suspend fun sendAppsflyerData(
        token: String,
        userId: String,
        request: DeeplinkDataRequest
    ): ResponseBody

    suspend fun saveTimeZone(token: String, timezone: String): ResponseBody

    suspend fun userRegistrationCallSend(request: CallDataRequest): ResponseBody

    suspend fun getNextSessionForUser(token: String): ResponseBody

    suspend fun purchaseSession(token: String, request: PurchaseSessionRequest): ResponseBody

    suspend fun sendToken(token: String, pushToken: String, type: String): ResponseBody

    suspend fun disablePush(token: String, pushToken: String): ResponseBody

    /**
     * Besides the user and therapist pair, this needs chatUuid; text as a RequestBody next to a
     * MultipartBody.Part fits a multipart upload, and clientUuid accepts null.
     */
    suspend fun createBooking(
        token: String,
        userUuid: String,
        therapistUuid: String,
        chatUuid: String,
        type: String,
        clientUuid: String?,
        text: RequestBody,
        file: MultipartBody.Part
    ): MessageResponse

    /**
     * From here through createImage no call takes a token, and paged results use
     * BaseDreamPagingResponse instead of BasePagingResponse.
     */
    suspend fun getZodiacSigns(): BaseDreamPagingResponse<ZodiacSignResponse>

    suspend fun getHoroscope(
        horoscopeID: String,
        type: Int
    ): BaseDreamPagingResponse<HoroscopeResponse>

    suspend fun getTvShows(): BaseDreamPagingResponse<TvShowResponse>

    suspend fun getEpisodes(tvShow: Int): BaseDreamPagingResponse<EpisodeResponse>

    suspend fun getTvShow(show: Int): TvShowResponse

    suspend fun getEpisode(show: Int): EpisodeResponse

    /**
     * Page-numbered with BaseDreamPagingResponse.
     */
    suspend fun getDreamsList(page: Int): BaseDreamPagingResponse<DreamResponse>

    suspend fun readInterpretation(id: Int): DreamResponse

    suspend fun createInterpretation(request: CreateInterpretationRequest): DreamResponse

    /**
     * updateAssessment takes the same AssessmentRequest plus the integer id of the assessment to
     * change.
     */
    suspend fun createAssessment(request: AssessmentRequest): AssessmentResponse

    suspend fun updateAssessment(id: Int, request: AssessmentRequest): AssessmentResponse

    suspend fun createImage(request: CreateImageRequest): CreateImageResponse

    /**
     * Takes the device id, an active flag and the Firebase Cloud Messaging token, and returns an
     * unparsed body.
     */
    suspend fun getSessions(
        token: String,
        deviceID: String,
        active: Boolean,
        fcmToken: String
    ): ResponseBody

    /**
     * clientUuid accepts null; the result is a MessageResponse, as with createBooking and
     * sendServiceAnswer.
     */
    suspend fun sendMessage(
        token: String,
        userUuid: String,
        therapistUuid: String,
        clientUuid: String?,
        request: SendMessageRequest
    ): MessageResponse

    /**
     * Takes no token, only the version string.
     */
    suspend fun updateClientVersion(version: String): ResponseBody

    suspend fun extendSession(
        token: String,
        sessionId: String,
        chatUuid: String,
        clientUuid: String,
        sessionUuid: Int
    ): ChatSessionResponse

    suspend fun sendServiceAnswer(
        token: String,
        userUuid: String,
        therapistUuid: String,
        messageUuid: String
    ): MessageResponse

    /**
     * Takes a parameter named authHeader instead of token, as deleteAvatar does.
     */
    suspend fun sendPushClicked(authHeader: String, request: PushRequest): ResponseBody

    /**
     * Cursor-paged: after_uuid and before_uuid anchor the page at a message, and both, like
     * direction, accept null; unlike the other chat calls, no therapistUuid is given.
     */
    suspend fun getMessages(
        token: String,
        userUuid: String,
        after_uuid: String?,
        before_uuid: String?,
        type: String,
        direction: Int?
    ): BasePagingResponse<MessageResponse>

    suspend fun deleteAvatar(authHeader: String, request: DeleteAvatarRequest): ResponseBody

    /**
     * Either the description part or the image part may be null.
     */
    suspend fun uploadProfile(
        token: String,
        description: RequestBody?,
        image: MultipartBody.Part?
    ): ResponseBody

    /**
     * request is a bare String rather than a request object.
     */
    suspend fun updateFreshchatId(token: String, request: String): ResponseBody
}

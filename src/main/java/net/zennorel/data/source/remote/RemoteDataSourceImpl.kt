/*
 * Implements RemoteApi by forwarding each call to one of three injected HTTP services: account,
 * therapist, booking, chat, coupon and push calls go to apiService, horoscope and media calls to
 * horoscopeRestService, and dream calls to dreamRestService. Most methods pass their arguments
 * straight through and return the service's result, so request shapes and error handling live in
 * those services. A few methods add fixed arguments, such as platform strings, leading zeros or a
 * true flag, and getAll and serviceInformation reshape data on the way. The class keeps no state
 * between calls and needs no call order; oauthRefreshSync alone returns an unexecuted Call instead
 * of suspending.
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
import app.chat.model.UnreadCountResponse
import app.chat2.MessageResponse
import app.chat2.SendMessageRequest
import app.countries2.CountryIsoResponse
import app.coupon.CouponResponse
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Every field is a constructor-injected service and none is reassigned. Nothing here catches
 * exceptions, so any failure a service throws reaches the RemoteApi caller unchanged.
 */
class RemoteDataSourceImpl(
    private val apiService: RestService,
    private val remoteConfig: FirebaseRemoteConfig,
    private val dreamRestService: DreamRestService,
    private val horoscopeRestService: HoroscopeRestService
) : RemoteApi {

    /**
     * Takes only the request body and no token, as do authRequest and authChannel below.
     */
    override suspend fun authLogin(body: AuthRequest): AuthLoginResponse {
        return apiService.authLogin(body)
    }

    /**
     * Returns the raw ResponseBody, so the caller does any parsing.
     */
    override suspend fun authRequest(body: AuthRequest): ResponseBody {
        return apiService.authRequest(body)
    }

    override suspend fun authChannel(body: ChannelRequest): AuthChannelResponse {
        return apiService.authChannel(body)
    }

    /**
     * The token is forwarded as given, with no prefix or formatting added here, and the same holds
     * for every token parameter below.
     */
    override suspend fun userRegistrationV2(
        request: UserRegistrationRequest,
        token: String
    ): UserRegistrationResponse = apiService.userRegistrationV2(request, token)

    override suspend fun getUserProfile(token: String): UserResponse {
        return apiService.getUserProfile(token)
    }

    override suspend fun getSessionsCount(token: String): SessionCountResponse {
        return apiService.getSessionsCount(token)
    }

    override suspend fun getAssignedTherapist(token: String): AssignedTherapistResponse {
        return apiService.getAssignedTherapist(token)
    }

    override suspend fun updateQuestionnaire(
        token: String,
        request: UpdateQuestionnaireRequest
    ): ResponseBody {
        return apiService.updateQuestionnaire(token, request)
    }

    override suspend fun getCategories(token: String): QuestionnaireAnswers {
        return apiService.getCategories(token)
    }

    /**
     * isOnline and page are forwarded unchanged and page is not range-checked here, so zero or
     * negative values reach the service as they are.
     */
    override suspend fun getAvailableTherapists(
        token: String,
        isOnline: Boolean,
        page: Int
    ): BasePagingResponse<TherapistResponse> {
        return apiService.getAvailableTherapists(token, isOnline, page)
    }

    /**
     * Same shape as getAvailableTherapists, with isNewOnly in place of isOnline.
     */
    override suspend fun getNewTherapists(
        token: String,
        isNewOnly: Boolean,
        page: Int
    ): BasePagingResponse<TherapistResponse> {
        return apiService.getNewTherapists(token, isNewOnly, page)
    }

    /**
     * The return type is inferred from apiService.getAvailableTherapistsWithData, so changing that
     * signature silently changes this override's type too.
     */
    override suspend fun getAvailableTherapistsWithData(
        token: String,
        isOnline: Boolean,
        page: Int,
        request: UpdateQuestionnaireRequest
    ) = apiService.getAvailableTherapistsWithData(token, isOnline, page, request)

    override suspend fun getTherapistProfileByUuid(
        token: String,
        uuid: String
    ): TherapistProfileResponse {
        return apiService.getTherapistProfileByUuid(token, uuid)
    }

    /**
     * therapistUuid comes after the request body, matching the parameter order of
     * apiService.selectTherapist.
     */
    override suspend fun selectTherapist(
        token: String,
        request: SelectTherapistRequest,
        therapistUuid: String
    ): ResponseBody {
        return apiService.selectTherapist(token, request, therapistUuid)
    }

    override suspend fun getReviews(
        token: String,
        therapistUuid: String,
        page: Int
    ): BasePagingResponse<ReviewResponse> {
        return apiService.getReviews(token, therapistUuid, page)
    }

    override suspend fun createReview(
        token: String,
        therapistUuid: String,
        request: ReviewRequest
    ): ResponseBody {
        return apiService.createReview(token, therapistUuid, request)
    }

    override suspend fun getTherapistsOfTheDay(token: String): List<TherapistShortResponse> {
        return apiService.getTherapistsOfTheDay(token)
    }

    /**
     * The return type is inferred from the service, as with getAvailableTherapistsWithData.
     */
    override suspend fun selectTherapistWithData(
        token: String,
        request: SelectTherapistWithDataRequest,
        therapistUuid: String
    ) = apiService.selectTherapistWithData(token, request, therapistUuid)

    override suspend fun getAvailableLanguages(token: String): List<LanguageResponse> =
        apiService.getAvailableLanguages(token)

    override suspend fun updateLanguage(token: String, therapistUuid: String): ResponseBody =
        apiService.updateLanguage(token, therapistUuid)

    /**
     * Takes an UpdateLanguageRequest body, whereas updateLanguage above sends a single uuid
     * string.
     */
    override suspend fun updateLanguages(token: String, request: UpdateLanguageRequest): ResponseBody =
        apiService.updateLanguages(token, request)

    override suspend fun occupyNowTimeSlot(
        token: String,
        request: OccupyNowTimeSlotRequest
    ): ResponseBody = apiService.occupyNowTimeSlot(token, request)

    /**
     * timeSlotUuid may be null and is passed through as null rather than replaced.
     */
    override suspend fun validateNowSlot(
        token: String,
        timeSlotUuid: String?,
        therapistUuid: String
    ): OccupationNowValidationResponse = apiService.validateNowSlot(token, timeSlotUuid, therapistUuid)

    override suspend fun cancelSlotUser(
        token: String,
        request: CancelSlotRequest
    ): TimeSlotsResponse = apiService.cancelSlotUser(token, request)

    override suspend fun getBookedTimeSlotsMonth(token: String): TimeSlotsResponse =
        apiService.getBookedTimeSlotsMonth(token)

    /**
     * month is passed as a string with no format check here.
     */
    override suspend fun getTimeSlotsMonth(token: String, month: String): TimeSlotsResponse =
        apiService.getTimeSlotsMonth(token, month)

    override suspend fun addImpression(token: String, request: ProfileViewsBatchDto): ResponseBody =
        apiService.addImpression(token, request)

    /**
     * The chat is addressed by the userUuid and therapistUuid pair; readMessage, sendTypingStatus,
     * deleteChat, blockChat and muteChat take the same pair in the same order.
     */
    override suspend fun getChat(
        token: String,
        userUuid: String,
        therapistUuid: String
    ): ChatResponse = apiService.getChat(token, userUuid, therapistUuid)

    override suspend fun readMessage(
        token: String,
        userUuid: String,
        therapistUuid: String,
        messageUuid: String
    ): ResponseBody = apiService.readMessage(token, userUuid, therapistUuid, messageUuid)

    override suspend fun sendTypingStatus(
        token: String,
        userUuid: String,
        therapistUuid: String
    ): ResponseBody = apiService.sendTypingStatus(token, userUuid, therapistUuid)

    override suspend fun deleteChat(token: String, userUuid: String, therapistUuid: String): ResponseBody =
        apiService.deleteChat(token, userUuid, therapistUuid)

    /**
     * isBlock is forwarded as given; no comparison with the chat's current state happens here.
     */
    override suspend fun blockChat(
        token: String,
        userUuid: String,
        therapistUuid: String,
        isBlock: Boolean
    ): ResponseBody = apiService.blockChat(token, userUuid, therapistUuid, isBlock)

    /**
     * Unlike blockChat, returns a ChatResponse rather than a raw body.
     */
    override suspend fun muteChat(
        token: String,
        userUuid: String,
        therapistUuid: String,
        isMuteChat: Boolean
    ): ChatResponse = apiService.muteChat(token, userUuid, therapistUuid, isMuteChat)

    /**
     * Pages by userUuid alone, with no therapist uuid.
     */
    override suspend fun getChats(
        token: String,
        userUuid: String,
        page: Int
    ): BasePagingResponse<ChatResponse> = apiService.getChats(token, userUuid, page)

    override suspend fun getUnreadCount(token: String): UnreadCountResponse =
        apiService.getUnreadCount(token)

    /**
     * orEmpty turns a null result into an empty list and filterNotNull drops null entries, so a
     * reply of [a, null, b] yields [a, b] and a null reply yields an empty list.
     */
    override suspend fun getAll(): List<CountryIsoResponse> =
        apiService.getAllItems().orEmpty().filterNotNull()

    /**
     * sessionId may be null and is forwarded as null.
     */
    override suspend fun getAppliedCoupon(
        token: String,
        sessionId: String?
    ): ResponseBody = apiService.getAppliedCoupon(token, sessionId)

    override suspend fun applyCoupon(token: String, promoCode: String): CouponResponse =
        apiService.applyCoupon(token, promoCode)

    /**
     * Needs both promoCode and couponUuid, while getCoupons below takes promoCode only and returns
     * a list.
     */
    override suspend fun getCoupon(
        token: String,
        promoCode: String,
        couponUuid: String
    ): CouponResponse = apiService.getCoupon(token, promoCode, couponUuid)

    override suspend fun getCoupons(token: String, promoCode: String): List<CouponResponse> =
        apiService.getCoupons(token, promoCode)

    /**
     * Unpacks deviceId, deviceType, os and type into four separate arguments in that order, so the
     * order must match apiService.serviceInformation.
     */
    override suspend fun serviceInformation(request: ServiceInformation): ResponseBody =
        apiService.serviceInformation(request.deviceId, request.deviceType, request.os, request.type)

    override suspend fun getActiveSession(
        token: String,
        therapistUuid: String
    ): ActiveSessionResponse = apiService.getActiveSession(token, therapistUuid)

    /**
     * Sends the raw request body to users/profile/data.
     */
    override suspend fun submitForm(
        token: String,
        request: RequestBody
    ) = apiService.submitData(token, request)

    /**
     * The caller builds the whole RequestBody; it goes out through apiService.uploadFile
     * unchanged.
     */
    override suspend fun updateProfile(
        token: String,
        request: RequestBody
    ): ResponseBody {
        return apiService.uploadFile(token, request)
    }

    /**
     * Not suspending: it returns a Retrofit Call that sends nothing until the caller runs execute
     * or enqueue on it, and a null refreshToken is forwarded as null.
     */
    override fun oauthRefreshSync(refreshToken: String?): Call<AuthResponse> =
        apiService.oauthRefreshSync(refreshToken)

    /**
     * userId travels as its own argument next to the token and the deeplink request.
     */
    override suspend fun sendAppsflyerData(
        token: String,
        userId: String,
        request: DeeplinkDataRequest
    ): ResponseBody = apiService.sendAppsflyerData(token, userId, request)

    override suspend fun saveTimeZone(token: String, timezone: String): ResponseBody =
        apiService.saveTimeZone(token, timezone)

    /**
     * Takes no token; only the CallDataRequest is sent, through apiService.sendCallData.
     */
    override suspend fun userRegistrationCallSend(request: CallDataRequest): ResponseBody =
        apiService.sendCallData(request)

    override suspend fun getNextSessionForUser(token: String): ResponseBody =
        apiService.getNextSessionForUser(token)

    /**
     * Adds the fixed string google as the third argument, so the caller cannot choose another
     * value; the return type is inferred from the service.
     */
    override suspend fun purchaseSession(
        token: String,
        request: PurchaseSessionRequest
    ) = apiService.purchaseSession(token, request, "google")

    /**
     * Appends the fixed string PB after type; pushToken and type are forwarded unchanged.
     */
    override suspend fun sendToken(
        token: String,
        pushToken: String,
        type: String
    ) = apiService.sendToken(token, pushToken, type, "PB")

    /**
     * Takes only the push token, with no type argument, unlike sendToken.
     */
    override suspend fun disablePush(
        token: String,
        pushToken: String
    ): ResponseBody = apiService.disablePush(token, pushToken)

    /**
     * Sends a file message. The text travels as a RequestBody part next to the multipart file, and
     * clientUuid may be null.
     */
    override suspend fun createBooking(
        token: String,
        userUuid: String,
        therapistUuid: String,
        chatUuid: String,
        type: String,
        clientUuid: String?,
        text: RequestBody,
        file: MultipartBody.Part
    ) =
        apiService.sendBookingData(token, userUuid, therapistUuid, chatUuid, type, clientUuid, text, file)

    /**
     * Passes 0 for both leading arguments; getHoroscope, getTvShows and getEpisodes below pass the
     * same two zeros first.
     */
    override suspend fun getZodiacSigns() =
        horoscopeRestService.getZodiacSigns(0, 0)

    override suspend fun getHoroscope(horoscopeID: String, type: Int) =
        horoscopeRestService.getHoroscope(0, 0, horoscopeID, type)

    /**
     * Adds null as the third argument after the zeros; getEpisodes does the same before the tvShow
     * id.
     */
    override suspend fun getTvShows() =
        horoscopeRestService.getTvShows(0, 0, null)

    override suspend fun getEpisodes(tvShow: Int) =
        horoscopeRestService.getEpisodes(0, 0, null, tvShow)

    /**
     * Takes only the id, without the leading zeros the list calls use.
     */
    override suspend fun getTvShow(show: Int): TvShowResponse =
        horoscopeRestService.getTvShow(show)

    override suspend fun getEpisode(show: Int): EpisodeResponse =
        horoscopeRestService.getEpisode(show)

    /**
     * Fixes the first argument at 0 and forwards page second; none of the dream calls take a
     * token.
     */
    override suspend fun getDreamsList(page: Int) =
        dreamRestService.getDreamsList(0, page)

    override suspend fun readInterpretation(id: Int): DreamResponse =
        dreamRestService.readInterpretation(id)

    override suspend fun createInterpretation(request: CreateInterpretationRequest) =
        dreamRestService.createInterpretation(request)

    /**
     * createAssessment and updateAssessment share AssessmentRequest; the update puts the id first.
     */
    override suspend fun createAssessment(request: AssessmentRequest): AssessmentResponse =
        dreamRestService.createAssessment(request)

    override suspend fun updateAssessment(
        id: Int,
        request: AssessmentRequest
    ): AssessmentResponse = dreamRestService.updateAssessment(id, request)

    override suspend fun createImage(request: CreateImageRequest): CreateImageResponse =
        dreamRestService.createImage(request)

    /**
     * Inserts the fixed string google as the second argument, between the token and deviceID.
     */
    override suspend fun getSessions(
        token: String,
        deviceID: String,
        active: Boolean,
        fcmToken: String
    ) = apiService.getSessions(token, "google", deviceID, active, fcmToken)

    /**
     * clientUuid may be null and sits between the chat pair and the request body.
     */
    override suspend fun sendMessage(
        token: String,
        userUuid: String,
        therapistUuid: String,
        clientUuid: String?,
        request: SendMessageRequest
    ): MessageResponse =
        apiService.sendMessage(token, userUuid, therapistUuid, clientUuid, request)

    override suspend fun updateClientVersion(version: String): ResponseBody =
        apiService.updateClientVersion(version)

    /**
     * sessionId is a String while sessionUuid is an Int; all five arguments keep their order when
     * forwarded.
     */
    override suspend fun extendSession(
        token: String,
        sessionId: String,
        chatUuid: String,
        clientUuid: String,
        sessionUuid: Int
    ): app.chat.model.ChatSessionResponse =apiService.extendSession(token,sessionId,chatUuid,clientUuid,sessionUuid)

    override suspend fun sendServiceAnswer(
        token: String,
        userUuid: String,
        therapistUuid: String,
        messageUuid: String
    ): app.chat2.MessageResponse= apiService.sendServiceAnswer(token,userUuid,therapistUuid,messageUuid)

    /**
     * The header parameter is named authHeader rather than token but is forwarded the same way.
     */
    override suspend fun sendPushClicked(authHeader: String, request: PushRequest): ResponseBody = apiService.sendPushClicked(authHeader,request)

    /**
     * Inserts a fixed true between type and direction; after_uuid, before_uuid and direction may
     * each be null and are forwarded as null.
     */
    override suspend fun getMessages(
        token: String,
        userUuid: String,
        after_uuid: String?,
        before_uuid: String?,
        type: String,
        direction: Int?

    ) =apiService.getMessages(token,userUuid,after_uuid,before_uuid,type,true,direction)

    /**
     * Sends a DeleteAvatarRequest body along with the header.
     */
    override suspend fun deleteAvatar(authHeader: String, request: DeleteAvatarRequest): ResponseBody = apiService.deleteAvatar(authHeader,request)

    /**
     * Both the description and the image part are nullable and forwarded as they are, so a
     * caller can send either one alone.
     */
    override suspend fun uploadProfile(
        token: String,
        description: RequestBody?,
        image: MultipartBody.Part?
    ):ResponseBody =
        apiService.sendAttachment(token,description,image)

    /**
     * request is a plain String passed as the second argument, not a request object.
     */
    override suspend fun updateFreshchatId(token: String, request: String): ResponseBody = apiService.updateFreshchatId(token,request)
}

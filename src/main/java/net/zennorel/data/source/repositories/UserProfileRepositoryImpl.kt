/*
 * Keeps the user's profile and related settings in step between the server API and the local
 * store. Every remote call is authorized with the token from localDataSource.getToken(), and the
 * cached profile is keyed by localDataSource.getLabel(). Each write to the server is followed by
 * getCurrentProfile, which fetches the server profile, stores it through cacheUserResponse, and
 * then returns the stored copy through getProfile and the mapper. Failures come back as
 * Resource.Failure; when the failure is an HttpException, the error body is parsed and its detail
 * becomes the message of a new Exception.
 */
package net.zennorel.data.source.repositories

import app.model.DeeplinkData
import app.model.DeeplinkDataRequest
import app.model.DeleteAvatarRequest
import app.model.Language
import app.model.ProfileMapper
import app.model.ProfileSign
import app.model.UserInfoRequest
import app.model.UserProfile
import app.model.UserResponse
import net.zennorel.data.model.exception.AccountNotRegisteredException
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.model.exception.NetworkException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import app.response.SERVER_DATE_FORMATTER
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.profile.BaseProfile
import app.di.Result as Resource
import retrofit2.HttpException
import util.ImageUtils
import app.util.RetrofitUtils
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class UserProfileRepositoryImpl(
    internal val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource,
) : UserProfileRepository {

    /**
     * Used in getProfile to turn the stored account into a UserProfile.
     */
    private val userProfileMapper = ProfileMapper()

    override fun observeAutoRenew() = localDataSource.observeSettings()

    /**
     * Puts the given url into a DeleteAvatarRequest and sends it to remoteDataSource.deleteAvatar.
     * Any response data is dropped, so success is always reported as Unit.
     */
    override suspend fun deleteSession(url: String): Resource<Unit> {
        val response = request {
            // The token is read inside the request block, so a missing token makes the call fail
            // there rather than earlier.
            val authData = localDataSource.getToken()!!
            val data = DeleteAvatarRequest(url)
            remoteDataSource.deleteAvatar(authData, data)
        }
        return when (response) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> {
                val exception = response.exception
                if (exception is HttpException) {
                    // If the error body cannot be parsed, error is null and the new Exception has
                    // a null message.
                    val error = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    Resource.error(Exception(error?.detail))
                } else {
                    // Failures that are not HTTP errors are passed back unchanged.
                    response
                }
            }
        }
    }

    /**
     * Backed by the isReady flag in the local store, which setPromoActive writes below.
     */
    override fun isPremium() = localDataSource.isReady()

    override fun setPromoActive(isPromo: Boolean) {
        localDataSource.setReady(isPromo)
    }

    /**
     * Reads only the local cache and makes no network call. A missing label gives
     * EmptyProfileException, and a label with no stored account gives an Exception with no
     * message.
     */
    override suspend fun getProfile(): Resource<UserProfile> {
        val user = localDataSource.getLabel() ?: return Resource.error(EmptyProfileException())
        val localProfile = request {
            localDataSource.getAccount(user)
        }
        return when (localProfile) {
            is Resource.Success -> {
                val profile = localProfile.data
                if (profile != null) {
                    Resource.Success(userProfileMapper.toProfile(profile))
                } else {
                    Resource.error(Exception())
                }
            }
            is Resource.Failure -> localProfile
        }
    }

    /**
     * Writes the profile to the local store only, under the current label. Role is always stored
     * as "USER", and the status and balanceType enums are stored by their names.
     */
    override suspend fun saveProfile(profile: UserProfile): Resource<Unit> {
        val uuid = localDataSource.getLabel() ?: return Resource.error(EmptyProfileException())
        val result = request {
            val baseProfile = BaseProfile(
                uuid = uuid,
                nickname = profile.nickname,
                phoneNumber = profile.phoneNumber,
                avatarUrl = profile.avatarUrl,
                status = profile.status.name,
                email = profile.email,
                questionnaireStatus = profile.questionnaireStatus,
                role = "USER",
                paymentRequired = profile.paymentRequired,
                isInitTherapy = profile.initTherapy,
                balanceType = profile.balanceType.name,
                zodiac = profile.zodiac?.let { ProfileSign(id = it.id, name = it.name) },
                toolbarImage = profile.toolbarImage,
                birthday = profile.birthday?.let {
                    // The birthday is placed at UTC offset zero before being formatted, so the
                    // stored value does not depend on the device time zone.
                    SERVER_DATE_FORMATTER.format(OffsetDateTime.of(it, ZoneOffset.ofHours(0)))
                },
                emailOptIn = profile.isEmailOptIn
            )
            localDataSource.saveAccount(
                baseProfile
            )
        }
        return when (result) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> result
        }
    }

    /**
     * Only hands the value to the local store; nothing is sent until saveSettings runs.
     */
    override fun cacheSettings(data: DeeplinkData?) {
        localDataSource.setCallback(data)
    }

    override fun getSettings(): DeeplinkData? {
        return localDataSource.getCallback()
    }

    /**
     * Both the label and the token must be present. If either is missing, a messageless Exception
     * is returned before any request is made.
     */
    override suspend fun saveSettings(deeplinkData: DeeplinkData): Resource<Unit> {
        val uuid = localDataSource.getLabel()
        val token = localDataSource.getToken()
        if (uuid == null || token == null) {
            return Resource.error(Exception())
        }
        val response = request {
            // source and campaign must be non-null here; if either is null, a NullPointerException
            // is thrown inside the request block.
            val data = DeeplinkDataRequest(
                deeplinkData.type,
                deeplinkData.source!!,
                deeplinkData.campaign!!,
                deeplinkData.dlUrl
            )
            remoteDataSource.sendAppsflyerData(token, uuid, data)
        }
        return when (response) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> response
        }
    }

    /**
     * Fetches the available items with the token and maps each one to a Language, copying the
     * remote answer field into isSelected.
     */
    override suspend fun getSessions(): Resource<List<Language>> {
        val authData = localDataSource.getToken() ?: return Resource.error(EmptyProfileException())
        val response = request {
            remoteDataSource.getAvailableLanguages(authData)
        }
        return when (response) {
            is Resource.Success -> Resource.Success(
                response.data.map {
                    Language(
                        name = it.name,
                        uuid = it.uuid,
                        isSelected = it.answer
                    )
                }
            )
            is Resource.Failure -> {
                val exception = response.exception
                if (exception is HttpException) {
                    val error = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    Resource.error(Exception(error?.detail))
                } else {
                    response
                }
            }
        }
    }

    /**
     * Only the uuid of each Language is sent, so other fields on the list entries, isSelected
     * included, have no effect on the request.
     */
    override suspend fun insertSessions(list: ArrayList<Language>): Resource<Unit> {
        val token = localDataSource.getToken() ?: return Resource.error(EmptyProfileException())
        val response = request {
            UpdateLanguagesRequestLambda(this, token, list.map { it.uuid })()
        }
        return when (response) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> {
                val exception = response.exception
                if (exception is HttpException) {
                    val error = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    Resource.error(Exception(error?.detail))
                } else {
                    response
                }
            }
        }
    }

    /**
     * Sends the profile as a multipart upload: the UserInfoRequest as a JSON part, plus an
     * optional file part for the avatar. Afterwards it refreshes the local cache from the server.
     * zodiacId is always sent as null here.
     */
    override suspend fun updateProfile(
        name: String,
        email: String?,
        avatar: String?,
        birthday: LocalDate?,
        isEmailOptIn: Boolean,
    ): Resource<Unit> {
        val data = UserInfoRequest(
            email = email,
            nickname = name,
            zodiacId = null,
            birthday = birthday?.let {
                // The date is taken at midnight and formatted at offset zero, so 1990-05-14 is
                // sent as 1990-05-14T00:00:00.000+0000.
                formatDateTime(it.atStartOfDay())
            },
            emailOptIn = isEmailOptIn
        )

        // The JSON part is labelled with the multipart/form-data type, not application/json.
        val mediaType = "multipart/form-data".toMediaType()
        val userData = RetrofitUtils.gson.toJson(data)
        val userDataRequestBody = userData.toRequestBody(mediaType)

        // The image is prepared before its request body is built. If either step throws
        // IOException, the file part is dropped and the upload goes ahead without an avatar.
        val filePart: MultipartBody.Part? = if (avatar != null) {
            try {
                ImageUtils.prepareImage(avatar)
                MultipartBody.Part.createFormData("file", "file", RetrofitUtils.fileToRequestBody(avatar))
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        // Read outside request, so a missing token throws here before anything is sent.
        val authKey = localDataSource.getToken()!!
        val response = request {
            remoteDataSource.uploadProfile(authKey, userDataRequestBody, filePart)
        }
        when (response) {
            is Resource.Success -> Unit
            is Resource.Failure -> return response
        }

        // Runs only after a successful upload; it brings the local cache up to date with the
        // server's copy.
        val getUser = request {
            getCurrentProfile()
        }
        return when (getUser) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> getUser
        }
    }

    /**
     * Fetches the profile from the server and caches it under the current label. On success, or
     * after the cache write, it returns the locally stored copy through getProfile. A missing
     * token gives EmptyProfileException, and the label must be present.
     */
    override suspend fun getCurrentProfile(): Resource<UserProfile> {
        val token = localDataSource.getToken() ?: return Resource.error(EmptyProfileException())
        val uuid = localDataSource.getLabel()!!
        val userProfileResponse = request {
            remoteDataSource.getUserProfile(token)
        }
        when (userProfileResponse) {
            is Resource.Success -> request {
                // Whatever the cache write returns is ignored, and control falls through to
                // getProfile, which reads back what was just stored.
                cacheUserResponse(uuid, userProfileResponse.data)
            }
            is Resource.Failure -> {
                val exception = userProfileResponse.exception
                // When the network fails, the last cached profile is returned instead of an error.
                if (exception is NetworkException) {
                    return getProfile()
                }
                if (exception is HttpException) {
                    val error = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    if (error != null) {
                        // Server status 3060 maps to AccountNotRegisteredException, and any other
                        // parsed error becomes an Exception with its detail. An unparseable body
                        // returns the original failure.
                        if (error.status == 3060) {
                            return Resource.error(AccountNotRegisteredException())
                        }
                        return Resource.error(Exception(error.detail))
                    }
                }
                return userProfileResponse
            }
        }
        return getProfile()
    }

    /**
     * A null path counts as success and sends nothing. Otherwise the file goes to submitForm, and
     * the profile is then refreshed from the server.
     */
    suspend fun uploadAvatar(imagePath: String?): Resource<Unit> {
        if (imagePath == null) return Resource.success(Unit)

        val response = request {
            val avatar = RetrofitUtils.fileToRequestBody(imagePath)
            val token = localDataSource.getToken()!!
            remoteDataSource.submitForm(token, avatar)
        }
        when (response) {
            is Resource.Success -> Unit
            is Resource.Failure -> return response
        }

        val userProfileResponse = request {
            getCurrentProfile()
        }
        return when (userProfileResponse) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> userProfileResponse
        }
    }

    override fun setAutoRenew(isReady: Boolean) = localDataSource.setEnabled(isReady)

    /**
     * Sends the fields as a JSON body through updateProfile. startedAt is formatted as given, with
     * its time of day kept and no truncation to midnight. emailOptIn is sent as null.
     */
    override suspend fun recordSession(
        name: String,
        email: String?,
        zodiacId: Int,
        startedAt: LocalDateTime?,
    ): Resource<Unit> {
        val data = UserInfoRequest(
            email = email,
            nickname = name,
            zodiacId = zodiacId,
            birthday = startedAt?.let { formatDateTime(it) },
            emailOptIn = null
        )
        val authToken = localDataSource.getToken()!!
        val response = request {
            val requestBody = RetrofitUtils.toJsonRequestBody(data)
            remoteDataSource.updateProfile(authToken, requestBody)
        }
        when (response) {
            is Resource.Success -> Unit
            is Resource.Failure -> return response
        }

        val userProfileResponse = request {
            getCurrentProfile()
        }
        return when (userProfileResponse) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> {
                // If the refresh fails with an HttpException whose body parses, its detail
                // replaces the original exception.
                val exception = userProfileResponse.exception
                if (exception is HttpException) {
                    val error = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    if (error != null) {
                        return Resource.error(Exception(error.detail))
                    }
                }
                userProfileResponse
            }
        }
    }

    /**
     * Passes the given id, together with the token, to remoteDataSource.updateFreshchatId. A
     * missing token throws inside the request block.
     */
    override suspend fun cancelSession(id: String): Resource<Unit> {
        val response = request {
            val accountId = localDataSource.getToken()!!
            remoteDataSource.updateFreshchatId(accountId, id)
        }
        return when (response) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> response
        }
    }

    /**
     * The phone argument is sent in the request's email field, and the date is taken at midnight,
     * as in updateProfile.
     */
    override suspend fun createProfile(
        name: String,
        phone: String?,
        imagePath: String?,
        date: LocalDate?,
        zodiacId: Int?,
        emailOptIn: Boolean?
    ): Resource<Unit> {
        val data = UserInfoRequest(
            email = phone,
            nickname = name,
            zodiacId = zodiacId,
            birthday = date?.let {
                formatDateTime(it.atStartOfDay())
            },
            emailOptIn = emailOptIn
        )
        // The request body is built before the avatar upload, so the refresh done by uploadAvatar
        // cannot change what is sent here.
        val requestBody = RetrofitUtils.toJsonRequestBody(data)
        if (imagePath != null) {
            try {
                // A failure to prepare the image is only logged; the upload below is still
                // attempted with the same path.
                ImageUtils.prepareImage(imagePath)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The avatar upload result is ignored: a failed avatar upload does not stop the
            // profile fields from being sent. It also runs its own getCurrentProfile refresh, so a
            // second refresh follows below.
            uploadAvatar(imagePath)
        }

        val authData = localDataSource.getToken()!!
        val response = request {
            remoteDataSource.updateProfile(authData, requestBody)
        }
        when (response) {
            is Resource.Success -> Unit
            is Resource.Failure -> return response
        }

        val userProfileResponse = request {
            getCurrentProfile()
        }
        return when (userProfileResponse) {
            is Resource.Success -> Resource.success(Unit)
            is Resource.Failure -> userProfileResponse
        }
    }

    /**
     * Rebuilds the server response as a BaseProfile under the local label and saves it. status,
     * balanceType and birthday are copied as received, and role is always "USER".
     */
    private suspend fun cacheUserResponse(uuid: String, response: UserResponse) {
        localDataSource.saveAccount(
            userProfileMapper.run {
                BaseProfile(
                    uuid = uuid,
                    nickname = response.nickname,
                    phoneNumber = response.phoneNumber,
                    avatarUrl = response.avatarUrl,
                    status = response.status,
                    email = response.email,
                    questionnaireStatus = response.questionaryStatus,
                    role = "USER",
                    isInitTherapy = response.initTherapy,
                    paymentRequired = response.paymentRequired,
                    balanceType = response.balanceType,
                    zodiac = response.zodiac?.let {
                        ProfileSign(
                            id = it.id,
                            name = it.name
                        )
                    },
                    toolbarImage = response.toolbarImage,
                    birthday = response.birthday,
                    emailOptIn = response.emailOptIn
                )
            }
        )
    }

    /**
     * Formats at offset zero with a numeric offset and milliseconds. For example,
     * 2024-03-01T15:04:05 becomes 2024-03-01T15:04:05.000+0000.
     */
    private fun formatDateTime(time: LocalDateTime): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        val nestedRespDateObj = OffsetDateTime.of(time, ZoneOffset.ofHours(0))
        return formatter.format(nestedRespDateObj)
    }

}

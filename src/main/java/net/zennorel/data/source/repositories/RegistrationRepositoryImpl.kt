/*
 * Serves a country list from a local cache, loading it from the server and storing it when the
 * cache is empty, and runs the phone registration and login calls against the remote API. Every
 * remote or cache call goes through request, and the code branches on its Resource result: Success
 * carries data and Failure is usually passed back to the caller unchanged. Login stores the
 * returned identifiers and tokens in the local data source, and registration stores the user UUID
 * there as the device token.
 */
package net.zennorel.data.source.repositories

import android.os.Build
import app.auth.AuthChannelResponse
import app.auth.AuthRequest
import app.auth.CallDataRequest
import app.auth.ChannelRequest
import app.auth.LoginData
import app.auth.UserRegistrationRequest
import app.countries2.Country
import app.countries2.CountryIsoResponse
import net.zennorel.data.source.local.DeviceInfo
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.remote.RemoteApi
import app.di.Result as Resource
import retrofit2.HttpException
import app.util.RetrofitUtils
import java.util.Locale

class RegistrationRepositoryImpl(private val remoteDataSource: RemoteApi,
                                 private val localDataSource: LocalDataSource,
                                 private val appHelper: DeviceInfo,
                                 private val supportManager: FreshchatManager,
                                 private val localeManager: LocaleManager) : RegistrationRepository
{
    override suspend fun getProfiles(): Resource<List<Country>>
    {
        // A cache read that fails counts the same as an empty cache, and both fall through to the
        // remote load below.
        val localCountries = request { localDataSource.getAllEntries() }
        if (localCountries is Resource.Success) {
            if (localCountries.data.isNotEmpty()) {
                return Resource.Success(mapToCountries(localCountries.data))
            }
        }
        // Nothing cached yet: load from the server, then read the stored entries back
        val appended = appendCountriesAndCodes()
        if (appended is Resource.Failure) return appended
        // After a successful load the list is read back from the store, not taken from appended's
        // data.
        return request { mapToCountries(localDataSource.getAllEntries()) }
    }

    private suspend fun appendCountriesAndCodes(): Resource<List<Country>>
    {
        val response = request { remoteDataSource.getAll() }
        return when (response) {
            is Resource.Success -> {
                val list = response.data
                // The server list is written to the cache before it is mapped.
                request { localDataSource.insertEntries(list) }
                Resource.Success(mapToCountries(list))
            }
            is Resource.Failure -> response
        }
    }

    override suspend fun saveProfile(requestId: String, uuid: String): Resource<Unit>
    {
        // On success the user UUID is stored as the device token and the profile type as the app
        // id. The support manager is identified, then the access and refresh tokens are saved.
        val response = request { remoteDataSource.authLogin(AuthRequest(requestId, uuid)) }
        return when (response) {
            is Resource.Success -> {
                val login = response.data
                localDataSource.setDeviceToken(login.userUuid)
                localDataSource.setAppId(login.profileType)
                supportManager.identifyUser2(login.userUuid, login.freshChatID)
                localDataSource.setToken(login.token.accessToken)
                localDataSource.setSessionToken(login.token.refreshToken)
                Resource.Success(Unit)
            }
            is Resource.Failure -> response
        }
    }

    override suspend fun updateProfile(country: Country, phone: String): Resource<LoginData>
    {
        var manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        // The check is case-sensitive. Manufacturer "Google" with model "Pixel 7" keeps the model
        // and only upper-cases its first letter. Manufacturer "samsung" with model "SM-G991B"
        // becomes "Samsung SM-G991B".
        if (model.startsWith(manufacturer)) {
            model = model.replaceFirstChar { if (it.isLowerCase()) it.uppercase(Locale.ROOT) else "$it" }
        } else {
            manufacturer = manufacturer.replaceFirstChar { if (it.isLowerCase()) it.uppercase(Locale.getDefault()) else "$it" }
            model = manufacturer + " " + model
        }
        // The combined model string is sent twice, as the second and the last argument.
        val userRegistrationRequest = UserRegistrationRequest(appHelper.getAppsFlyerUid(), model, appHelper.getDeviceId(),
            Build.VERSION.RELEASE, country.code, phone, country.isoCode, appHelper.getAppVersion(), model)
        // The current locale goes to the server as a language tag, for example "en-US".
        val response = request { remoteDataSource.userRegistrationV2(userRegistrationRequest, localeManager.getLocale().toLanguageTag()) }
        return when (response) {
            is Resource.Success -> {
                val uuid = response.data.userUuid
                localDataSource.setDeviceToken(uuid)
                // A missing newUser flag is reported as false.
                Resource.Success(LoginData(response.data.registeredPhone, response.data.newUser ?: false, uuid))
            }
            is Resource.Failure -> response
        }
    }

    override suspend fun renameProfile(requestId: String, uuid: String): Resource<Unit>
    {
        // Sends the same AuthRequest shape as saveProfile to a different endpoint and drops the
        // response body.
        val response = request { remoteDataSource.authRequest(AuthRequest(requestId, uuid)) }
        return when (response) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> response
        }
    }

    override suspend fun deleteProfile(phoneNumber: String): Resource<Unit>
    {
        val response = request { remoteDataSource.userRegistrationCallSend(CallDataRequest(phoneNumber)) }
        return when (response) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> {
                // Prefer the server's error message when the HTTP error body carries one
                val exception = response.exception
                if (exception is HttpException) {
                    // If the error body cannot be parsed into an API error, the original failure
                    // is returned at the end.
                    val apiError = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    if (apiError != null) {
                        return Resource.error(Exception(apiError.detailMessage))
                    }
                }
                response
            }
        }
    }

    override suspend fun getProfile(uuid: String): Resource<AuthChannelResponse>
    {
        val response = request { remoteDataSource.authChannel(ChannelRequest(uuid)) }
        return when (response) {
            is Resource.Success -> Resource.Success(response.data)
            is Resource.Failure -> response
        }
    }

    private fun mapToCountries(list: List<CountryIsoResponse>): List<Country>
    {
        // The display name is built from the default locale's language and the two-letter code.
        // With English as the default language, isoCode2 "DE" gives "Germany". The three-letter
        // code is kept as isoCode.
        return list.map { Country(it.code, Locale(Locale.getDefault().language, it.isoCode2).displayCountry, isoCode = it.isoCode3) }
    }

}

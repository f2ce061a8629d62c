/*
 * Sends the chosen locale to the server using the stored token. Reading and setting the app locale
 * are delegated to LocaleManager. The device locale comes from AppCompatDelegate's application
 * locales.
 */
package net.zennorel.data.source.repositories

import androidx.appcompat.app.AppCompatDelegate
import app.util.RetrofitUtils
import java.util.Locale
import app.di.Result as Resource
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import retrofit2.HttpException

class LanguageRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteApi,
    private val localeManager: LocaleManager
) : LanguageRepository {
    override suspend fun updateLanguage(locale: Locale): Resource<Unit> {
        // Without a stored token no request is made, and the call fails with
        // EmptyProfileException.
        val token = localDataSource.getToken() ?: return Resource.Failure(EmptyProfileException())
        val result = request {
            // The locale is sent as a BCP 47 language tag such as en-US.
            remoteDataSource.updateLanguage(
                token, locale.toLanguageTag()
            )
        }
        if (result is Resource.Success) {
            return Resource.Success(Unit)
        }
        result as Resource.Failure
        // For an HTTP error whose error body parses, the failure is replaced by an Exception
        // carrying the server's detail message. Any other failure is returned as it is.
        when (val exception = result.exception) {
            is HttpException -> {
                val errorResponse =
                    RetrofitUtils.parseResponse(exception.response()?.errorBody())
                if (errorResponse != null) {
                    return Resource.error(
                        Exception(
                            errorResponse.detail
                        )
                    )
                }
            }
        }
        return result
    }

    override val currentLocale: Locale
        get() = localeManager.getLocale()

    override fun setLocale(locale: Locale?) {
        localeManager.setLocale(locale)
    }

    /**
     * Returns the first application locale, or null when none is set.
     */
    override fun getDeviceLocale(): Locale? =
        AppCompatDelegate.getApplicationLocales().takeIf { !it.isEmpty }?.get(0)

    override fun getSupportedLocales(): Array<Locale> = LocaleManager.getSupportedLocales()
}

/*
 * Wraps local storage and a remote API behind one repository that returns results rather than raw
 * responses. Each network method runs its call inside `request { }`, then turns a success into
 * `Success(Unit)` and passes a failure on unchanged, so callers only see whether the call worked.
 * Some methods read a stored value first and return `EmptyProfileException` as a failure, without
 * calling the network, when that value is missing.
 */
package net.zennorel.data.source.repositories

import android.os.Build
import kotlinx.coroutines.flow.Flow
import app.model.ProfileMapper
import app.model.ServiceInfoType
import app.model.ServiceInformation
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.source.local.DeviceInfo
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import app.profile.PhoneProfileType
import request.PushRequest
import app.di.Result as Resource

/**
 * Implementation of [ProfileRepository] backed by the local and remote data sources.
 */
internal class ProfileRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    internal val localDataSource: LocalDataSource,
    private val appHelper: DeviceInfo
) : ProfileRepository {
    internal val userProfileMapper = ProfileMapper()

    override val session: PhoneProfileType? get() {
        // A null stored key gives a null session; a non-null key that matches no
        // `PhoneProfileType` constant name makes `valueOf` throw `IllegalArgumentException`.
        return localDataSource.getStoredKey()?.let { PhoneProfileType.valueOf(it) }
    }

    override fun observeToken(): Flow<String?> {
        return localDataSource.observePasscode()
    }

    override fun setToken(token: String?) {
        localDataSource.setLocaleTag(token)
    }

    override fun getToken(): String? {
        return localDataSource.getLocaleTag()
    }

    override suspend fun saveUsername(pushId: String): Resource<Unit> {
        // With no stored token, the method returns the failure at once and `sendPushClicked` is
        // never called.
        val token = localDataSource.getToken() ?: return Resource.failure(EmptyProfileException())
        val resource = request {
            remoteDataSource.sendPushClicked(token, PushRequest(pushId))
        }
        // The response payload is discarded; a failure is returned as the same object.
        return when (resource) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> resource
        }
    }

    override fun getUser(): ProfileFlowMapper {
        // The mapper gets the account flow and this repository.
        return ProfileFlowMapper(localDataSource.observeAccount(), this)
    }

    override fun clearSession() {
        localDataSource.setAppId(null)
    }

    override suspend fun signIn(token: String): Resource<Unit> {
        // A missing label ends the call early with a failure, before the device id is read or any
        // request is sent.
        val uuid = localDataSource.getLabel() ?: return Resource.failure(EmptyProfileException())
        val resource = request {
            remoteDataSource.sendToken(
                token,
                appHelper.getDeviceId(),
                uuid,
            )
        }
        return when (resource) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> resource
        }
    }

    override suspend fun signOut(): Resource<Unit> {
        val resource = request {
            remoteDataSource.disablePush(
                localDataSource.getToken()!!,
                appHelper.getDeviceId(),
            )
        }
        return when (resource) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> resource
        }
    }

    override suspend fun syncData(): Resource<Unit> {
        val resource = request {
            remoteDataSource.updateClientVersion(localDataSource.getToken()!!)
        }
        return when (resource) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> resource
        }
    }

    override fun clearCache() {
        localDataSource.setDeviceToken(null)
    }

    override suspend fun refreshToken(): Resource<Unit> {
        // When `isEnabled()` is true the type sent is `APP_FIRST_ACTIVATION`, otherwise it is
        // `APP_ACTIVATION`; only the enum's name goes into the request.
        val serviceInfo =
            if (localDataSource.isEnabled())
                ServiceInfoType.APP_FIRST_ACTIVATION
            else
                ServiceInfoType.APP_ACTIVATION
        val resource = request {
            remoteDataSource
                .serviceInformation(
                    ServiceInformation(
                        appHelper.getDeviceId(),
                        os = Build.VERSION.RELEASE ?: "",
                        type = serviceInfo.name
                    )
                )
        }
        return when (resource) {
            is Resource.Success -> {
                // Local data is cleared only after the server accepts the call, so a failed
                // request leaves stored values in place.
                localDataSource.clearAll()
                Resource.Success(Unit)
            }
            is Resource.Failure -> resource
        }
    }

    override suspend fun logout(): Resource<Unit> {
        // The local `clearCache()` runs through the same `request` wrapper, and its result is
        // returned directly.
        return request {
            localDataSource.clearCache()
        }
    }

    override fun getUsername(): String? {
        return localDataSource.getLabel()
    }
}

/*
 * Declares profile operations used during registration: listing, saving, updating, renaming,
 * deleting and fetching profiles. Each one suspends and returns a Resource.
 */
package net.zennorel.data.source.repositories

import app.auth.AuthChannelResponse
import app.auth.LoginData
import app.countries2.Country
import app.di.Result as Resource

interface RegistrationRepository {

    /**
     * The profiles here are Country values.
     */
    suspend fun getProfiles(): Resource<List<Country>>

    /**
     * saveProfile, renameProfile and deleteProfile all address a profile by the same key string
     * and report only success or failure.
     */
    suspend fun saveProfile(key: String, password: String): Resource<Unit>

    /**
     * Unlike the other mutations, this one returns login data.
     */
    suspend fun updateProfile(country: Country, nickname: String): Resource<LoginData>

    suspend fun renameProfile(key: String, nickname: String): Resource<Unit>

    suspend fun deleteProfile(key: String): Resource<Unit>

    /**
     * Looks up by user uuid rather than by the key used elsewhere.
     */
    suspend fun getProfile(userUuid: String): Resource<AuthChannelResponse>
}

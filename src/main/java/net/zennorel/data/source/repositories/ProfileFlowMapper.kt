/*
 * Turns a stream of raw profiles into a stream of user profiles by wrapping the downstream
 * collector. Every upstream value yields exactly one downstream value, either mapped or null. The
 * repository's label and session are read at each emission, so a change to either affects only
 * later values.
 */
package net.zennorel.data.source.repositories

import app.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.profile.BaseProfile
import app.profile.PhoneProfileType

internal class ProfileFlowMapper(
    private val flow: Flow<BaseProfile?>,
    private val repository: ProfileRepositoryImpl
) : Flow<UserProfile?> {

    /**
     * Nothing is cached: each collection restarts the source flow with a fresh wrapper.
     */
    override suspend fun collect(collector: FlowCollector<UserProfile?>) {
        flow.collect(ProfileFlowCollector(collector, repository))
    }

    private class ProfileFlowCollector(
        private val collector: FlowCollector<UserProfile?>,
        private val repository: ProfileRepositoryImpl
    ) : FlowCollector<BaseProfile?> {

        // Only the current user's own profile is mapped, and only for a USER session; anything else emits null.
        override suspend fun emit(value: BaseProfile?) {
            val profile = if (value != null) {
                if (value.uuid == repository.localDataSource.label) {
                    when (repository.session) {
                        PhoneProfileType.USER -> repository.userProfileMapper.toProfile(value)
                        else -> null
                    }
                } else {
                    null
                }
            } else {
                null
            }
            collector.emit(profile)
        }
    }
}

package deeplink

import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Only holds a UserProfileRepository under the profile repository name.
 */
class ProfileRepositoryHolder(
    val userProfileRepository: UserProfileRepository,
)

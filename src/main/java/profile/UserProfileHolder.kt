/*
 * Keeps a reference to the profile repository and defines no other members.
 */
package profile

import net.zennorel.data.source.repositories.UserProfileRepository

class UserProfileHolder(
    private val userProfileRepository: UserProfileRepository,
) {


}

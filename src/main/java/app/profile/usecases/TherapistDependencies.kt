package app.profile.usecases

import app.dispatchers.AppDispatchers
import javax.inject.Inject
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Holds the therapist repository and dispatchers for injection; it declares no members.
 */
internal class TherapistDependencies @Inject constructor(
  private val therapistRepository: TherapistRepository,
  private val schedulerProvider: AppDispatchers
)

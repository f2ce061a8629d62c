package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.TherapistRepository
import therapist.TherapistShort

class GetDayTherapistsUseCase(
    private val therapistRepository: TherapistRepository,
    val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(): Result<List<TherapistShort>> = therapistRepository.getTherapistsOfTheDay()
}

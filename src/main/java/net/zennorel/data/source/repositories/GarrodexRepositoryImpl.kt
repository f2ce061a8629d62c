/*
 * Fetches dreams, assessments and images from the remote API and copies each returned response
 * into the local data source. It then maps the response to the app's Dream or Assessment model.
 * Each remote call is wrapped in request, and the local writes sit inside the mapSuccess or
 * doOnSuccess blocks chained after it. checkDreamLimit counts the locally stored dreams created
 * today to decide whether a new one is allowed. The observe and state flows read only local
 * storage, so the writes made here are what their collectors see.
 */
package net.zennorel.data.source.repositories

import dream.api.Assessment
import dream.api.AssessmentRequest
import dream.api.AssessmentResponse
import dream.api.CreateImageError
import dream.api.CreateImageRequest
import dream.api.CreateInterpretationRequest
import dream.api.Dream
import dream.api.DreamResponse
import dream.api.toAssessment
import dream.api.toDream
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.di.Result
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import net.zennorel.data.model.exception.CreateImageException
import net.zennorel.data.model.exception.DreamLimitExceededException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import retrofit2.HttpException
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class GarrodexRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource
) : GarrodexRepository {

    private val gson = Gson()

    companion object {
        // With a limit of 1, a single stored dream whose creation falls on today's local date
        // makes checkDreamLimit fail.
        private const val DREAM_DAILY_LIMIT = 1
    }

    override suspend fun readInterpretation(id: Int): Result<Dream> =
        request {
            remoteDataSource.readInterpretation(id)
        }.mapSuccess {
            // The raw response is stored before mapping, so local observers receive it together
            // with the caller.
            localDataSource.insertItem(it)
            it.toDream(DateTimeFormatter.ISO_LOCAL_DATE)
        }

    override suspend fun checkDreamLimit(): Result<Unit> {
        request { localDataSource.getAllById() }.doOnSuccess {
            val isDreamInNextAccess = getIsDreamAvailableOnToday(it)
            // This return is non-local and exits checkDreamLimit itself. If the local read fails,
            // the code falls through and reports Success.
            if (isDreamInNextAccess) return Result.Failure(DreamLimitExceededException())
        }
        return Result.Success(Unit)
    }

    override suspend fun getDreams(offset: Int): Result<List<Dream>> =
        request {
            remoteDataSource.getDreamsList(offset)
        }.mapSuccess {
            // Only the fetched page's results are passed to updateAll, and the same list is mapped
            // for the caller.
            localDataSource.updateAll(it.results)
            it.results.map { dream -> dream.toDream(DateTimeFormatter.ISO_LOCAL_DATE) }
        }

    override suspend fun updateAssessment(
        dreamId: Int,
        mood: Int,
        sleep: Int,
        clarity: Int
    ): Result<Assessment> {
        val request = AssessmentRequest(
            dreamId = dreamId,
            mood = mood,
            sleep = sleep,
            clarity = clarity
        )
        val result = request {
            remoteDataSource.updateAssessment(dreamId, request)
        }
        return result.mapSuccess {
            // If the dream is not stored locally, the plain return skips the local write. The
            // assessment is still returned to the caller.
            suspend fun updateWithAssessment(assessmentData: AssessmentResponse) {
                request {
                    localDataSource.getById(dreamId)
                }.doOnSuccess {
                    if (it == null) {
                        return
                    }
                    // The stored response is copied with the new assessment attached, so observers
                    // of that dream see the rating.
                    localDataSource.insertItem(it.copy(assessment = assessmentData))
                }
            }
            updateWithAssessment(it)
            it.toAssessment()
        }
    }

    override suspend fun createAssessment(
        dreamId: Int,
        mood: Int,
        sleep: Int,
        clarity: Int
    ): Result<Assessment> {
        val request = AssessmentRequest(
            dreamId = dreamId,
            mood = mood,
            sleep = sleep,
            clarity = clarity
        )
        val result = request {
            remoteDataSource.createAssessment(request)
        }
        return result.mapSuccess {
            // Same local update as in updateAssessment, applied to the newly created assessment.
            suspend fun updateWithAssessment(assessmentData: AssessmentResponse) {
                request {
                    localDataSource.getById(dreamId)
                }.doOnSuccess {
                    if (it == null) {
                        return
                    }
                    localDataSource.insertItem(it.copy(assessment = assessmentData))
                }
            }
            updateWithAssessment(it)
            it.toAssessment()
        }
    }

    override suspend fun createInterpretation(date: LocalDate, dream: String): Result<Dream> =
        request {
            val formattedDate = DateTimeFormatter.ISO_LOCAL_DATE.format(date)
            remoteDataSource.createInterpretation(CreateInterpretationRequest(formattedDate, dream))
        }.mapSuccess {
            localDataSource.insertItem(it)
            // The new dream's id is passed to setCount. deleteDream later clears that value when
            // getVersionCode returns the same id.
            localDataSource.setCount(it.id)
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE
            it.toDream(formatter)
        }

    override fun deleteDream(id: Int) {
        // Only the value stored by setCount is reset here; no other local or remote call is made.
        if (localDataSource.getVersionCode() == id) {
            localDataSource.setCount(null)
        }
    }

    override suspend fun createImage(dreamId: Int): Result<Unit> {
        val result = request {
            remoteDataSource.createImage(CreateImageRequest(dreamId))
        }
        // Failures that are not HttpException, bodies that fail to parse, and errors without a
        // code all keep the original failure in result.
        result.onFailure {
            if (it is HttpException) {
                // A coded error body from the server becomes a CreateImageException
                val error = it.response()?.errorBody()?.let { errorBody ->
                    try {
                        // A malformed body throws JsonSyntaxException, which is turned into null
                        // so the generic failure is returned instead.
                        gson.fromJson(errorBody.string(), CreateImageError::class.java)
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                }
                if (error?.code != null) {
                    return Result.failure(
                        CreateImageException(error.code, error.notice)
                    )
                }
            }
        }

        return result.mapSuccess {
            request {
                localDataSource.getById(dreamId)
            }.doOnSuccess {
                if (it == null) {
                    // Exits createImage with success when the dream is not stored locally, so
                    // nothing is written.
                    return Result.Success(Unit)
                }
                // Inside mapSuccess the result is a success, so valueOrNull carries the response's
                // file and state.
                val result = result.valueOrNull!!
                localDataSource.insertItem(it.copy(image = result.file, state = result.state))
            }
            return Result.Success(Unit)
        }
    }

    override fun observeDream(id: Int): Flow<Dream?> = ObserveDreamMapFlow(localDataSource.observeById(id))

    override fun observeDreams(): Flow<List<Dream>> = ObserveDreamsMapFlow(localDataSource.observeAll())

    /**
     * mapLatest cancels a lookup that is still running when a new id arrives. A null id emits
     * null.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getState(): Flow<Dream?> =
        localDataSource.observeState().mapLatest { dreamId ->
            dreamId?.let { localDataSource.getById(it) }?.toDream(DateTimeFormatter.ISO_LOCAL_DATE)
        }

    private fun getIsDreamAvailableOnToday(dreams: List<DreamResponse>): Boolean {
        val today = LocalDate.now()
        val dreamsOnToday = dreams.count { dream ->
            val zonedDate = ZonedDateTime.parse(dream.createdAt)
            // Converting to the system zone before taking the date matters at day boundaries. For
            // example, a dream created at 23:30 UTC counts as the next day in a UTC+2 zone.
            val localZonedDate = zonedDate.withZoneSameInstant(ZoneId.systemDefault())
            localZonedDate.toLocalDate() == today
        }
        return dreamsOnToday >= DREAM_DAILY_LIMIT
    }
}

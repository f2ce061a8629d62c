/*
 * Fetches therapist lists, profiles, therapists of the day and reviews from the remote API, and
 * manages profile-view records kept in the local data source. Most remote calls pass the locally
 * stored token and run inside request; onSuccess then maps the response into domain models and
 * returns from inside the lambda. Page and profile results attach a coupon through mapCoupon,
 * which checks the locally stored hidden-coupon list. Stored profile views are sent as one batch
 * by sendProfileViews and cleared separately by deleteProfileViews.
 */
package net.zennorel.data.source.repositories

import app.coupon.Coupon
import app.coupon.CouponMapper
import app.coupon.CouponResponse
import app.questionnaire.UpdateQuestionnaireRequest
import therapistdata.ProfileViewsBatchDto
import therapistdata.ProfileViewsDto
import therapistdata.ReviewRequest
import app.therapist.dto.TherapistMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import app.di.Result as Resource
import therapist.Review
import therapist.TherapistProfile
import therapist.TherapistShort
import therapist.TherapistsPage

class TherapistRepositoryImpl(
    val remoteDataSource: RemoteApi,
    val localDataSource: LocalDataSource,
    private val externalScope: CoroutineScope
) : TherapistRepository {

    private val therapistMapper = TherapistMapper()
    private val couponMapper = CouponMapper()

    override suspend fun getNewTherapists(
        all: Boolean, pageNumber: Int
    ): Resource<TherapistsPage> = request {
        // The non-null assertion throws if no token is stored. It is evaluated inside the request
        // block, as in the other remote calls here.
        remoteDataSource.getNewTherapists(localDataSource.token!!, all, pageNumber)
    }.onSuccess { data ->
        val coupon = data.coupon.mapCoupon()
        // This return exits getNewTherapists itself with the mapped page. When the lambda does not
        // run, the function returns whatever value the onSuccess chain produces.
        return Resource.Success(therapistMapper.toTherapistsPage(data, coupon))
    }

    override suspend fun incrementProfileViews(videoList: List<String>): Resource<Unit> {
        // Each uuid is removed from local storage in list order, and the first failure is returned
        // at once. For [a, b, c] where b fails, a is already removed and c is never tried.
        videoList.forEach { uuid ->
            request {
                localDataSource.removeByKey(uuid)
            }.onFailure { return Resource.Failure(it) }
        }
        return Resource.success(Unit)
    }

    override suspend fun deleteProfileViews(): Resource<Unit> = request {
        localDataSource.deleteAll()
    }.onSuccess {
        return Resource.success(Unit)
    }

    override suspend fun fetchTherapistById(uuid: String): Resource<Unit> = request {
        SelectTherapistResponse(this, false, uuid)()
    }.onSuccess {
        return Resource.success(Unit)
    }

    override suspend fun updateTherapistNotes(
        therapistId: String,
        data: UpdateQuestionnaireRequest
    ): Resource<Unit> = externalScope.async {
        // The work runs as a child of externalScope rather than the caller's scope. Cancelling the
        // caller cancels only the await, so the job started here is not cancelled with it.
        SelectTherapistWithDataContinuation(this@TherapistRepositoryImpl, data, false, therapistId)()
    }.await()

    override suspend fun getReviews(
        uuid: String, pageNumber: Int
    ): Resource<List<Review>> = request {
        remoteDataSource.getReviews(localDataSource.token!!, uuid, pageNumber)
    }.onSuccess { data ->
        return Resource.Success(therapistMapper.toReviews(data))
    }

    override suspend fun sendProfileViews(): Resource<Unit> = request {
        localDataSource.getAllLogs()
    }.onSuccess { profileViews ->
        val token = localDataSource.token
        // Nothing to send without stored views or a logged-in user
        if (profileViews.isEmpty() || token == null)
            // An empty view list and a missing token give the same error, so callers cannot tell
            // the two cases apart.
            return Resource.error(Exception())
        return request {
            // Each stored log becomes one entry holding its view count and expert uuid. Three
            // stored logs produce a batch of three entries in one addImpression call.
            val data = ProfileViewsBatchDto(
                profileViews.map { profileView ->
                    ProfileViewsDto(
                        profileView.viewCount,
                        profileView.expertUuid
                    )
                }
            )
            remoteDataSource.addImpression(
                token, data
            )
        }.onSuccess {
            // The local logs are not cleared here; deleteProfileViews does that.
            return Resource.success(Unit)
        }
    }

    override suspend fun getAvailableTherapistsWithData(
        all: Boolean,
        pageNumber: Int,
        data: UpdateQuestionnaireRequest
    ): Resource<TherapistsPage> = request {
        remoteDataSource.getAvailableTherapistsWithData(localDataSource.token!!, all, pageNumber, data)
    }.onSuccess { therapistsResponse ->
        val coupon = therapistsResponse.coupon.mapCoupon()
        return Resource.Success(therapistMapper.toTherapistsPage(therapistsResponse, coupon))
    }

    override suspend fun getTherapistsOfTheDay(): Resource<List<TherapistShort>> = request {
        remoteDataSource.getTherapistsOfTheDay(localDataSource.token!!)
    }.onSuccess { list ->
        return Resource.Success(
            list.map { dto ->
                TherapistShort(
                    dto.firstName,
                    dto.imageUrl,
                    dto.lastName,
                    dto.uuid,
                    dto.rating ?: 0f,
                    dto.reviewCount ?: 0,
                    dto.online,
                    dto.inSession
                )
            }
        )
    }

    override suspend fun getTherapistProfileByUuid(uuid: String): Resource<TherapistProfile> = request {
        remoteDataSource.getTherapistProfileByUuid(localDataSource.token!!, uuid)
    }.onSuccess { therapistResponse ->
        val coupon = therapistResponse.coupon.mapCoupon()
        return Resource.Success(
            TherapistProfile(
                therapistResponse.firstName,
                therapistResponse.avatarUrl,
                therapistResponse.about,
                therapistResponse.lastName,
                therapistResponse.online,
                therapistResponse.inSession,
                therapistResponse.psychologyScopes,
                therapistResponse.specializations,
                therapistResponse.orientations,
                therapistResponse.rating ?: 0f,
                therapistResponse.reviewCount ?: 0,
                therapistResponse.pricePerMin,
                therapistResponse.paymentRequired ?: false,
                therapistResponse.discountPricePerMin,
                therapistResponse.discount,
                coupon
            )
        )
    }

    override suspend fun getAvailableTherapists(
        all: Boolean, pageNumber: Int
    ): Resource<TherapistsPage> = request {
        remoteDataSource.getAvailableTherapists(localDataSource.token!!, all, pageNumber)
    }.onSuccess { therapistsResponse ->
        val coupon = therapistsResponse.coupon.mapCoupon()
        return Resource.Success(therapistMapper.toTherapistsPage(therapistsResponse, coupon))
    }

    override suspend fun addReview(
        therapistId: String, rating: Float, reviewText: String?
    ): Resource<Unit> = request {
        remoteDataSource.createReview(
            localDataSource.token!!,
            therapistId,
            ReviewRequest(rating, reviewText)
        )
    }.onSuccess {
        return Resource.success(Unit)
    }

    private fun CouponResponse?.mapCoupon(): Coupon? {
        // A null response yields no coupon, and the hidden-coupon list is then not read at all.
        val couponResponse = this ?: return null
        val ignoredCoupons = localDataSource.getHiddenCoupons()
        return couponMapper
            .toCoupon(couponResponse)
            .apply {
                // This only ever sets hidden to true and never clears it. For a response whose
                // uuid appears in the local hidden list, the mapped coupon is returned with hidden
                // set; any other coupon keeps the hidden value set by the mapper.
                if (couponResponse.uuid in ignoredCoupons)
                    hidden = true
            }
    }
}

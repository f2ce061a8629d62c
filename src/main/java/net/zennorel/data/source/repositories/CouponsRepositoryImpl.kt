/*
 * Fetches, redeems and looks up coupons through the remote API, sending with each call the token
 * read from local storage, and keeps a locally stored set of hidden coupon uuids in step with the
 * results. Each remote call runs inside request, and its Result is either mapped to Coupon objects
 * or, for an HttpException whose error body parses as ApiError, turned into an exception carrying
 * the server's text. Other failures are returned unchanged. The list and single-coupon lookups
 * need a stored label and fail with EmptyProfileException when it is missing.
 */
package net.zennorel.data.source.repositories

import app.coupon.Coupon
import app.coupon.CouponMapper
import app.coupon.CouponResponse
import app.di.Result
import app.response.ApiError
import app.util.RetrofitUtils
import com.google.gson.Gson
import net.zennorel.data.model.exception.CouponAlreadyUsedException
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import retrofit2.HttpException

class CouponsRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource,
) : CouponsRepository {

    private val couponMapper = CouponMapper()
    private val gson = Gson()

    /**
     * Deletes the local record kept under uuid and stores nothing.
     */
    override fun saveToken(uuid: String) {
        localDataSource.deleteRecord(uuid)
    }

    /**
     * On success the redeemed coupon's uuid is removed from the hidden set through setCoupon
     * before the coupon is returned, so getCouponOrNull no longer flags it hidden.
     */
    override suspend fun redeemCoupon(code: String): Result<Coupon> {
        return when (val result = request { remoteDataSource.applyCoupon(localDataSource.getToken()!!, code) }) {
            is Result.Success -> {
                val coupon = couponMapper.toCoupon(result.value)
                setCoupon(coupon.uuid)
                Result.Success(coupon)
            }

            is Result.Failure -> {
                when (val exception = result.exception) {
                    is HttpException -> {
                        val errorModel: ApiError? = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                        // An error body that does not parse as ApiError leaves the original
                        // HttpException failure to be returned as it is.
                        when {
                            errorModel != null -> {
                                // detailMessage is preferred over detail. If both are null, the
                                // already-used exception gets an empty message and the generic one
                                // a null message.
                                val message = errorModel.detailMessage ?: errorModel.detail
                                when (errorModel.status) {
                                    // server status for a coupon that was already used
                                    11008 -> {
                                        Result.failure(
                                            CouponAlreadyUsedException(
                                                message ?: ""
                                            )
                                        )
                                    }

                                    else -> {
                                        Result.failure(Exception(message))
                                    }
                                }
                            }
                            else -> result
                        }
                    }
                    else -> result
                }
            }
        }
    }

    override fun isCouponApplied(uuid: String): Boolean {
        // True only while uuid is still in the hidden set.
        return localDataSource.getHiddenCoupons().contains(uuid)
    }

    override fun setCoupon(uuid: String) {
        // Stores the hidden set without uuid. For example, {a, b} with uuid a stores {b}, and an
        // absent uuid stores the set unchanged.
        val keys = localDataSource.getHiddenCoupons().toMutableSet()
        keys.removeAll { key -> key == uuid }
        localDataSource.setKeys(keys)
    }

    override suspend fun getCoupons(): Result<List<Coupon>> {
        // With no stored label, no remote call is made and control falls through to the
        // EmptyProfileException below.
        localDataSource.getLabel()?.let { userLabel ->
            return when (val result = request {
                remoteDataSource.getCoupons(localDataSource.getToken()!!, userLabel)
            }) {
                is Result.Success -> {
                    val list = result.value.map { couponMapper.toCoupon(it) }
                    val uuidList = list.map(Coupon::uuid)
                    val keys = localDataSource.getHiddenCoupons().toMutableSet()
                    // Prunes hidden uuids the server no longer returns. For example, hidden {a, b}
                    // with returned coupons [a, c] stores {a}, and an empty list clears the set.
                    keys.removeAll { key -> !uuidList.contains(key) }
                    localDataSource.setKeys(keys)
                    Result.Success(list)
                }

                is Result.Failure -> {
                    when (val exception = result.exception) {
                        is HttpException -> {
                            val errorModel: ApiError? = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                            when {
                                // Only detail is used here, not detailMessage.
                                errorModel != null -> Result.failure(Exception(errorModel.detail))
                                else -> result
                            }
                        }
                        else -> result
                    }
                }
            }
        }

        return Result.failure(EmptyProfileException())
    }

    override suspend fun getCouponOrNull(expertUuid: String?): Result<Coupon?> {
        return when (val result = request { remoteDataSource.getAppliedCoupon(localDataSource.getToken()!!, expertUuid) }) {
            is Result.Success -> {
                val responseValue = result.value
                // The raw body is read as a string and parsed by Gson. An empty body parses to
                // null, which yields Success(null) rather than a failure.
                responseValue.string().let {
                    val couponResponse = gson.fromJson(it, CouponResponse::class.java)
                    val coupon = couponResponse?.let { c ->
                        val keys = localDataSource.getHiddenCoupons()
                        val c1 = couponMapper.toCoupon(c)
                        // The hidden flag is only ever set to true here, never cleared, so the
                        // mapper's default stands for coupons that are not hidden.
                        if (keys.contains(c.uuid)) {
                            c1.hidden = true
                        }
                        c1
                    }
                    val value: Result<Coupon?> = Result.Success(coupon)
                    value
                }
            }
            is Result.Failure -> {
                when (val exception = result.exception) {
                    is HttpException -> {
                        val errorModel: ApiError? = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                        when {
                            errorModel != null -> Result.failure(Exception(errorModel.detail))
                            else -> result
                        }
                    }
                    else -> result
                }
            }
        }
    }

    override suspend fun getCoupon(uuid: String): Result<Coupon> {
        localDataSource.getLabel()?.let {
            return when (val result = request {
                // The method's uuid argument is sent as promoCode and the stored label as
                // couponUuid.
                remoteDataSource.getCoupon(
                    token = localDataSource.getToken()!!,
                    promoCode = uuid,
                    couponUuid = it
                )
            }) {
                is Result.Success -> Result.Success(couponMapper.toCoupon(result.value))

                is Result.Failure -> {
                    when (val exception = result.exception) {
                        is HttpException -> {
                            val errorModel: ApiError? = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                            when {
                                errorModel != null -> Result.failure(Exception(errorModel.detail))
                                else -> result
                            }
                        }
                        else -> result
                    }
                }
            }
        }

        // Reached only when no label is stored.
        return Result.failure(EmptyProfileException())
    }
}

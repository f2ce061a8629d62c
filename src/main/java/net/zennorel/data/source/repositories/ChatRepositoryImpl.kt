/*
 * Fetches chats and sessions from the remote API, mirrors the responses into the local store, and
 * maps them to Chat models. Each remote call runs inside request, whose Resource result each
 * method unwraps or reshapes. HTTP failures often become plain exceptions carrying the server's
 * detail text. The observed flows read only the local store, so they change when getChat, getChats
 * or extendSession write to it. Remote calls written here read token with !!, so a token must
 * already be stored; mapping uses the stored label as the user's own id.
 */
package net.zennorel.data.source.repositories

import analytics.Analytics
import analytics.AnalyticsEvent
import app.chat.model.Chat
import app.chat.model.ChatMapper
import app.chat.model.ChatStatus
import app.chat.model.OpponentProfileResponse
import app.chat.model.Session
import app.coupon.Coupon
import app.coupon.CouponMapper
import app.di.Result as Resource
import app.response.BaseListInfo
import app.util.RetrofitUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.model.exception.SessionExtendException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import retrofit2.HttpException
import java.util.UUID

class ChatRepositoryImpl(
    val remoteDataSource: RemoteApi,
    val localDataSource: LocalDataSource,
    private val analytics: Analytics
) : ChatRepository {

    /**
     * Both mappers are created once per repository and reused by every mapping call.
     */
    private val chatMapper = ChatMapper()
    private val couponMapper = CouponMapper()

    /**
     * Unwraps the response to its count field; a Failure passes through unchanged.
     */
    override suspend fun getUnreadCount(): Resource<Int> {
        return request {
            remoteDataSource.getUnreadCount(
                token = localDataSource.token!!
            )
        }.let { res ->
            when (res) {
                is Resource.Success -> Resource.Success(res.data.count)
                is Resource.Failure -> res
            }
        }
    }

    override suspend fun muteChat(chatUuid: String, pinned: Boolean): Resource<Unit> {
        // The result of MuteChatLambda is discarded; success collapses to Unit.
        return request { MuteChatLambda(this, chatUuid, pinned)() }.let { res ->
            when (res) {
                is Resource.Success -> Resource.Success(Unit)
                is Resource.Failure -> {
                    val exception = res.exception

                    // Only an HttpException whose error body parses yields a Failure with the
                    // server's detail; any other failure, or a body that does not parse, returns
                    // the original res.
                    if (exception is HttpException) {
                        RetrofitUtils.parseResponse(exception.response()?.errorBody())?.let {
                            return Resource.Failure(Exception(it.detail))
                        }
                    }

                    res
                }
            }
        }
    }

    override fun observeChat(chatUuid: String): Flow<Chat> {
        // With no stored label this is an empty flow that completes at once, rather than waiting
        // for a label to appear.
        return localDataSource.getLabel()?.let { uuid ->
            localDataSource
                .observeItem(chatUuid)
                .filterNotNull()
                .map {
                    // Observed chats are mapped with a null coupon; getChat is the path that
                    // attaches one.
                    chatMapper.toChat(it, uuid, null)
                }
        } ?: emptyFlow()
    }

    /**
     * The arguments go to the API as they stand: sessionUuid is passed as sessionId and count as
     * the parameter named sessionUuid. Each call sends a new random clientUuid.
     */
    override suspend fun extendSession(
        chatUuid: String,
        sessionUuid: String,
        count: Int
    ): Resource<Session> {
        val sessionResponse = request {
            remoteDataSource.extendSession(
                token = localDataSource.token!!,
                chatUuid = chatUuid,
                sessionId = sessionUuid,
                clientUuid = UUID.randomUUID().toString(),
                sessionUuid = count
            )
        }.let { res ->
            when (res) {
                is Resource.Success -> res.data
                is Resource.Failure -> {
                    val exception = res.exception

                    if (exception is HttpException) {
                        RetrofitUtils.parseResponse(exception.response()?.errorBody())?.let {
                            // A parsed error with status 8027 maps to SessionExtendException; any
                            // other parsed error becomes a plain Exception with its detail text.
                            if (it.status == 8027) {
                                return Resource.Failure(SessionExtendException())
                            }

                            return Resource.Failure(Exception(it.detail))
                        }
                    }

                    // Returns from extendSession itself, skipping the cache update and analytics
                    // below.
                    return res
                }
            }
        }

        // The !! throws NullPointerException if mapSession returns null for a successful response.
        val session = ChatMapper.mapSession(sessionResponse)!!

        // The cached chat is updated only if it is already stored; otherwise nothing is written.
        // Unread count is reset to 0, the raw session response is stored, and the expert profile
        // is marked in session only when the new status is OPENED.
        localDataSource.getItem(chatUuid)?.let {
            localDataSource.updateItem(
                it.copy(
                    expertProfile = OpponentProfileResponse.copyWithInSession(
                        it.expertProfile,
                        session.status == ChatStatus.OPENED
                    ),
                    unreadCount = 0,
                    session = sessionResponse
                )
            )
        }

        // Tracked only after a successful extension, never on a Failure.
        analytics.track(AnalyticsEvent("paid_chat", null))

        return Resource.Success(session)
    }

    override fun observeChats(): Flow<List<Chat>> {
        return localDataSource.getLabel()?.let { uuid ->
            localDataSource
                .observeAllItems()
                .map {
                    // Hidden chats are removed, then the rest are ordered newest lastActivityDate
                    // first; for example dates 3, 9 and 5 come out 9, 5, 3.
                    chatMapper
                        .toChats(uuid, it)
                        .filter { !it.hidden }
                        .sortedByDescending { it.lastActivityDate }
                }
        } ?: emptyFlow()
    }

    override suspend fun blockChat(chatUuid: String, muted: Boolean): Resource<Unit> {
        // Only the Unit outcome of BlockChatLambda is kept; failures pass through without detail
        // parsing.
        return request { BlockChatLambda(this, chatUuid, muted)() }.let { res ->
            when (res) {
                is Resource.Success -> Resource.Success(Unit)
                is Resource.Failure -> res
            }
        }
    }

    override suspend fun getChat(chatUuid: String): Resource<Chat> {
        // The chat uuid is sent as therapistUuid and a fresh random UUID as userUuid on every
        // call.
        val chatResponse = request {
            remoteDataSource.getChat(
                therapistUuid = chatUuid,
                token = localDataSource.token!!,
                userUuid = UUID.randomUUID().toString()
            )
        }.let {
            when (it) {
                is Resource.Success -> it.data
                is Resource.Failure -> return it
            }
        }

        // The Resource from this cache write is discarded, so the method goes on whatever it
        // holds.
        request {
            localDataSource.updateItem(chatResponse)
        }

        // Checked after the cache write, so a missing label still leaves the fetched chat stored.
        val label = localDataSource.getLabel() ?: return Resource.Failure(EmptyProfileException())

        var coupon: Coupon? = null
        // A coupon whose uuid is in the hidden set is flagged hidden: with hidden uuids {"a"}, a
        // coupon "a" gets hidden = true and a coupon "b" stays false.
        chatResponse.coupon?.let {
            val hiddenCouponUuids = localDataSource.getHiddenCoupons()
            coupon = couponMapper.toCoupon(it)
            if (it.uuid in hiddenCouponUuids) {
                coupon!!.hidden = true
            }
        }

        return Resource.Success(
            chatMapper.toChat(
                chatResponse = chatResponse,
                myUuid = label,
                coupon = coupon
            )
        )
    }

    override suspend fun getChats(page: Int): Resource<BaseListInfo<Chat>> {
        // The page number is forwarded unchanged; userUuid is a fresh random UUID each call.
        val response = request {
            remoteDataSource.getChats(
                token = localDataSource.token!!,
                userUuid = UUID.randomUUID().toString(),
                page = page
            )
        }.let {
            when (it) {
                is Resource.Success -> it.data
                is Resource.Failure -> return it
            }
        }

        request {
            // As in getChat, the insert's Resource is discarded and the page is returned anyway.
            localDataSource.insertItems(response.content)
        }

        val label = localDataSource.getLabel() ?: return Resource.Failure(EmptyProfileException())

        var coupon: Coupon? = null
        response.coupon?.let {
            val hiddenCouponUuids = localDataSource.getHiddenCoupons()
            coupon = couponMapper.toCoupon(it)
            if (it.uuid in hiddenCouponUuids) {
                coupon!!.hidden = true
            }
        }

        return Resource.Success(
            BaseListInfo(
                list = chatMapper.toChats(label, response.content),
                coupon = coupon
            )
        )
    }

    override suspend fun deleteChat(chatUuid: String): Resource<Unit> {
        // Only the server copy is deleted here; the local store is left as it is.
        return request {
            remoteDataSource.deleteChat(
                token = localDataSource.token!!,
                therapistUuid = chatUuid,
                userUuid = UUID.randomUUID().toString()
            )
        }.let { res ->
            when (res) {
                is Resource.Success -> Resource.Success(Unit)
                is Resource.Failure -> {
                    val exception = res.exception

                    if (exception is HttpException) {
                        RetrofitUtils.parseResponse(exception.response()?.errorBody())?.let {
                            return Resource.Failure(Exception(it.detail))
                        }
                    }

                    res
                }
            }
        }
    }

    /**
     * Hidden chats are neither removed nor sorted here, unlike observeChats.
     */
    override suspend fun getCachedChats(): Resource<List<Chat>> {
        return request {
            localDataSource.getAllStoredItems()
        }.let { res ->
            when (res) {
                is Resource.Success -> {
                    // getLabel()!! runs outside request, so a missing label throws
                    // NullPointerException from this method instead of returning a Failure.
                    Resource.Success(
                        chatMapper.toChats(localDataSource.getLabel()!!, res.data)
                    )
                }
                is Resource.Failure -> res
            }
        }
    }

    override suspend fun sendTyping(chatUuid: String): Resource<Unit> {
        return request {
            // chatUuid is sent as userUuid and a fresh random UUID as therapistUuid.
            remoteDataSource.sendTypingStatus(
                token = localDataSource.token!!,
                userUuid = chatUuid,
                therapistUuid = UUID.randomUUID().toString()
            )
        }.let { res ->
            when (res) {
                is Resource.Success -> Resource.Success(Unit)
                is Resource.Failure -> res
            }
        }
    }
}

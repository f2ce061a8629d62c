/*
 * Feeds the chat list screen: chatsFlow keeps the full list of chats current, getChats pages
 * through the server and widens the visible window, and socket and app events trigger single-chat
 * reloads and coupon checks. The two sides meet in visiblePages and chats, which
 * updateVisibleChats combines, and isLoading guards both paging and chat reloads. Every coroutine
 * here runs in viewModelScope, so all of them end with the ViewModel.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.model.Chat
import app.chat.model.Session
import app.chat2.MessageDeletedEvent
import app.chat3.DeleteChatUseCase
import app.chat3.GetChatsUseCase
import app.chat3.MuteChatUseCase
import app.chat3.ObserveChatUseCase
import app.booking.OccupiedSlot
import app.coupon.Coupon
import discounts.GetAppliedCouponUseCase
import discounts.SetCouponVisibilityUseCase
import app.di.Result
import app.event.CouponAppliedEvent
import app.tasks.postStringLiveData
import socket.ListenToSocketUseCase
import events.SubscribeOnEventsUseCase
import app.util.Event
import kotlinx.coroutines.launch
import net.zennorel.data.model.exception.NetworkException

/**
 * Keeps every loaded chat in chats and publishes only the first visiblePages * 20 of them through
 * visibleChats.
 */
class ChatListViewModel(

    val getChatsUseCase: GetChatsUseCase,
    val listenToSocketUseCase: ListenToSocketUseCase,
    val observeChatUseCase: ObserveChatUseCase,
    val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
    val getAppliedCouponUseCase: GetAppliedCouponUseCase,
    val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    val deleteChatUseCase: DeleteChatUseCase,
    val muteChatUseCase: MuteChatUseCase,

    ) : ViewModel() {

    /**
     * The next page getChats requests, starting from 0.
     */
    var currentPage = 0

    /**
     * Once true, getChats returns early, so nothing in this class sets it back to false.
     */
    var noMoreChats = false
    var isLoading = false
    /**
     * Starts at 1, so the first 20 chats from the flow show before any page request finishes.
     */
    var visiblePages = 1

    /**
     * Replaced wholesale by each chatsFlow emission; getChats never adds to it directly.
     */
    val chats: ArrayList<Chat> = arrayListOf()

    val errorMessage = MutableLiveData<Event<String>>()

    /**
     * Always a copy of a prefix of chats, never the live list.
     */
    val visibleChats = MutableLiveData<List<Chat>>()

    val loadingState = MutableLiveData<Event<Boolean>>()

    val appliedCoupon = MutableLiveData<Coupon>()

    init {


        viewModelScope.launch {

            // Collected for the ViewModel's lifetime; only deletions, sessions and occupied slots
            // are acted on.
            listenToSocketUseCase.events().collect { event ->

                when (event) {

                    is MessageDeletedEvent -> {

                        val message = event.message.message

                        // Only chats already held are considered, so a deletion in a chat that is
                        // not loaded is ignored.
                        val chat = chats.firstOrNull { it.uuid == message.chatUuid }

                        // Only reload when the deleted message is the chat's latest one
                        if (chat != null && chat.message?.message?.uuid == message.uuid) {

                            val chatId = chat.uuid

                            // isLoading is the same flag getChats checks. A reload that arrives
                            // during a page load is dropped rather than queued, and while it is
                            // set, getChats requests are ignored.
                            if (!isLoading) {

                                isLoading = true

                                viewModelScope.launch {

                                    updateChat(chatId)
                                }
                            }
                        }
                    }

                    is Session -> checkCoupon()

                    is OccupiedSlot -> checkCoupon()

                    else -> {

                    }
                }
            }
        }

        viewModelScope.launch {

            // Each emission replaces the whole list, so chats always mirrors the latest flow
            // value.
            getChatsUseCase.chatsFlow().collect { chatList ->

                chats.clear()
                chats.addAll(chatList)

                // Uses the current visiblePages, so the window width set by the last page load
                // applies to the new list.
                updateVisibleChats()
            }
        }

        // Coupon changes made elsewhere in the app rerun checkCoupon.
        viewModelScope.launch {

            subscribeOnEventsUseCase().collect { event ->

                when (event) {

                    is CouponAppliedEvent -> checkCoupon()

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Runs in its own coroutine, so the socket and event collectors that call it are not held up
     * by the request.
     */
    private fun checkCoupon() {

        viewModelScope.launch {

            // Anything other than Success leaves the current coupon unchanged.
            when (val result = getAppliedCouponUseCase.getAppliedCoupon(null)) {

                is Result.Success -> {

                    val coupon = result.data

                    // A null coupon or a hidden one both clear the applied coupon.
                    appliedCoupon.value = if (coupon?.hidden == false) coupon else null
                }

                else -> {

                }
            }
        }
    }

    /**
     * Loads the next page and widens the visible window, but does not call updateVisibleChats; the
     * wider window appears on the next chatsFlow emission.
     */
    fun getChats() {

        // After an empty page arrives, further paging requests return at once.
        if (noMoreChats) return

        if (!isLoading) {

            isLoading = true

            loadingState.postValue(Event(true))

            viewModelScope.launch {

                // The returned page is used only for its emptiness and its coupon; the chats
                // themselves arrive through chatsFlow.
                when (val result = getChatsUseCase.getChats(page = currentPage)) {

                    is Result.Success -> {

                        val listInfo = result.data

                        noMoreChats = listInfo.list.isEmpty()

                        // The page number only advances on a non-empty page. For example, after
                        // pages 0 and 1 load, currentPage is 2 and up to 40 chats are shown.
                        if (!noMoreChats) currentPage+=1
                        // On an empty page, visiblePages still equals currentPage. A failure
                        // leaves both unchanged.
                        visiblePages = currentPage

                        if (!noMoreChats) {

                            val coupon = listInfo.coupon

                            // Only a non-empty page updates the coupon, so an empty page keeps the
                            // previous one.
                            appliedCoupon.value = if (coupon?.hidden == false) coupon else null
                        }
                    }

                    is Result.Failure -> {

                        val exception = result.exception

                        // Network errors are not posted. Other errors are posted only if they
                        // carry a message.
                        if (exception !is NetworkException) exception.message?.let {

                            postStringLiveData(it, errorMessage)
                        }
                    }

                    else -> {

                    }
                }

                // This runs after both success and failure, so the loading indicator and flag are
                // always reset.
                loadingState.value = Event(false)

                isLoading = false
            }
        }
    }

    /**
     * With no chats held, end is 0 and an empty list is published.
     */
    fun updateVisibleChats() {

        // With 20 chats per page, visiblePages 2 gives end 35 when 35 chats are held, and 40 when
        // 100 are held.
        val end = kotlin.math.min(visiblePages * 20, chats.size)

        // subList is a view of chats, so toList copies it before later clear or addAll calls
        // change chats.
        visibleChats.value = chats.subList(0, end).toList()
    }
}

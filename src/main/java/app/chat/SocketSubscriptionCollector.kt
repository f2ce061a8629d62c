/*
 * Takes socket events from the repository and dispatches them by type to the chat view model,
 * where each one updates view-model state or starts a load for the chat currently observed. Events
 * are dropped while observeChatUseCase has no current chat, and unknown types are ignored.
 * collect() suspends for as long as the flow runs, so it must be called from a coroutine. Chat
 * refetches and service sends run as separate viewModelScope coroutines, so they do not block
 * later events.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEventFactory
import app.chat.model.Chat
import app.chat.model.ChatStatus
import app.chat.model.ReviewMotion
import app.chat.model.Session
import app.chat.model.MessageTyped
import app.chat2.AuthorType
import app.chat2.IncomingMessage
import app.chat2.MessageDeletedEvent
import app.chat2.Message2
import app.chat2.OutgoingMessage
import app.booking.OccupiedSlot
import app.booking.SessionCount
import app.booking.SlotStatus
import socket.SocketEvent
import app.util.Event
import app.di.Result
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SocketSubscriptionCollector(private val viewModel: ChatViewModel) {
    suspend fun collect() {
        viewModel.listenToSocketUseCase.socketRepository.observeEvents().collect(SocketEventCollector(viewModel))
    }

    private class SocketEventCollector(private val viewModel: ChatViewModel) : FlowCollector<SocketEvent> {
        override suspend fun emit(value: SocketEvent) {
            // The current chat is read for each event, so events that arrive before a chat is
            // observed are discarded rather than queued.
            val chat = viewModel.observeChatUseCase.currentChat ?: return

            when (value) {
                is Chat -> {
                    // The refetch is launched rather than awaited, so a slow fetch does not hold
                    // up the stream. The pushed Chat is used only for its uuid.
                    viewModel.viewModelScope.launch { handleChatUpdate(value) }
                }

                is Session -> {
                    // onSessionClosed runs for every Session whatever its status. Only a CLOSED
                    // status also reloads the chat.
                    viewModel.onSessionClosed(value, chat)
                    if (value.status == ChatStatus.CLOSED) {
                        viewModel.launchChatLoad()
                    }
                }

                is Message2 -> {
                    // Auto-scroll fires only for REGULAR messages that are not outgoing, and only
                    // while firstIndex is within the last three positions. For example, with 20
                    // messages firstIndex must be 17 or more, and 16 does not scroll.
                    if (value !is OutgoingMessage && value.message.status == AuthorType.REGULAR &&
                        viewModel.firstIndex >= viewModel.messageList.size - 3
                    ) {
                        viewModel.scrollToBottomPending = true
                        viewModel.scrollToEndEvent.value = Event(Unit)
                    }
                    // An incoming message for another chat goes to onMessageFromOtherChat. One for
                    // this chat clears the typing flag that MessageTyped sets.
                    if (value is IncomingMessage) {
                        if (value.message.chatUuid != chat.uuid) {
                            viewModel.onMessageFromOtherChat(value.message)
                        } else {
                            viewModel.typing.value = Event(false)
                        }
                    }
                }

                is OccupiedSlot -> {
                    // CANCELED clears the next-session flag and reloads it, while ACCEPTED or
                    // BOOKED publishes the slot start time. Other statuses change neither, but
                    // every slot event still reloads the chat.
                    if (value.status == SlotStatus.CANCELED) {
                        viewModel.hasNextSession.value = Event(false)
                        viewModel.loadNextSession()
                    } else if (value.status == SlotStatus.ACCEPTED || value.status == SlotStatus.BOOKED) {
                        viewModel.hasNextSession.value = Event(true)
                        viewModel.nextSessionTime.value = Event(value.startDateTime)
                    }
                    viewModel.launchChatLoad()
                    // Analytics is tracked once per pending load, because hasPendingLoad is reset
                    // right after the BOOKED event is sent.
                    if (value.status == SlotStatus.BOOKED && viewModel.hasPendingLoad) {
                        val bookEvent = AnalyticsEventFactory.create(AnalyticsEventFactory.EVENT_DREAM_SESSION)
                        viewModel.trackAnalyticsEventUseCase(bookEvent)
                        viewModel.hasPendingLoad = false
                    }
                }

                is SessionCount -> {
                    // Only a newer count, or a higher amount at the same count, replaces the stored one
                    if (viewModel.audioSession == null || value.count > viewModel.audioSession!!.count ||
                        value.amount > viewModel.audioSession!!.amount
                    ) {
                        // A pending file is sent in its own coroutine. audioSession is replaced
                        // right after the launch, without waiting for the send to finish.
                        var file = viewModel.pendingFile
                        val file2 = file
                        if (file2 != null) {
                            viewModel.viewModelScope.launch {
                                viewModel.sendService(file2)
                            }
                        }
                        viewModel.audioSession = value
                    }
                }

                is MessageTyped -> {
                    // Typing notices for other chats are ignored.
                    if (value.chatUuid == chat.uuid) {
                        viewModel.typing.value = Event(true)
                    }
                }

                is ReviewMotion -> {
                    // A ReviewMotion for the current chat only asks the UI to refresh.
                    if (value.chatUuid == chat.uuid) {
                        viewModel.refreshEvent.value = Event(Unit)
                    }
                }

                is MessageDeletedEvent -> {
                    val event = value.message
                    // Only deletions of incoming messages from other chats are forwarded. Any
                    // other deletion falls through with no action here.
                    if (event is IncomingMessage && event.message.chatUuid != chat.uuid) {
                        viewModel.onMessageFromOtherChat(event.message)
                    }
                }

                else -> {}
            }
        }

        private suspend fun handleChatUpdate(value: Chat) {
            // Fetches the chat by uuid. Any result other than Success is ignored, so the previous
            // chat state stays in place.
            val fetchedChat = viewModel.observeChatUseCase(value.uuid)
            if (fetchedChat is Result.Success) {
                viewModel.chatChanged(fetchedChat.data)
            }
        }
    }
}

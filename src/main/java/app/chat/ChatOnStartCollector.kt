/*
 * Follows one chat for as long as run keeps collecting. On each emitted Chat it copies the
 * opponent, presence status, message length limit and session-dependent state into the view
 * model's fields, then restarts message observation. The nested collector is the flow's only
 * consumer, and it reads and writes shared view model state such as loadedCount and unreadJob.
 * When a session is present but its status is neither ACTIVE nor CLOSED, the local session update
 * changes nothing.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.booking.sheet.PlaceholderState
import app.chat.model.Chat
import app.chat.model.ChatLimitStatus
import app.chat.model.ChatStatus
import app.chat.model.OpponentStatus
import app.util.Event
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ChatOnStartCollector(
    private val viewModel: ChatViewModel,
    private val chatUuid: String,
) {
    suspend fun run() {
        viewModel.observeChatUseCase.observeChat(chatUuid)
            .collect(ChatStatusCollector(viewModel))
    }

    private class ChatStatusCollector(
        private val viewModel: ChatViewModel,
    ) : FlowCollector<Chat> {
        override suspend fun emit(value: Chat) {
            // Set on every emission, not only the first.
            viewModel.showSocketEvent.value = Event(true)
            val opponent = value.opponentProfile
            viewModel.paginationState.value = opponent
            // Busy takes precedence over online
            viewModel.opponentStatus.value = when {
                opponent.inSession -> OpponentStatus.BUSY
                opponent.online -> OpponentStatus.ONLINE
                else -> OpponentStatus.OFFLINE
            }
            viewModel.chatSettings.value = value.messageLengthLimit
            // The view model's own updateSessionState runs first, and the local one below then
            // adjusts loadedCount and the chat state.
            viewModel.updateSessionState(value)
            updateSessionState(value)
            // Cancelling before relaunching keeps at most one observeMessages coroutine from this
            // collector alive, and each new Chat restarts observation with the fresh value.
            viewModel.unreadJob?.cancel()
            viewModel.unreadJob = viewModel.viewModelScope.launch {
                viewModel.observeMessages(value)
            }
        }

        /**
         * With no session, the emitted chat's msgLimit is used. An ACTIVE session copies msgLimit
         * from currentChat, and a CLOSED one forces 0 and UNLIMITED.
         */
        private fun updateSessionState(value: Chat) {
            val session = value.session
            val loadedCount = viewModel.loadedCount
            if (session == null) {
                viewModel.updateAppliedCoupon()
                loadedCount.value = value.msgLimit
                viewModel.updateChatState(value.chatLimitType, value.conversationStatus, value.blocked, value.unreadCount, value.lastActivityDate)
            } else {
                when (session.status) {
                    ChatStatus.ACTIVE -> {
                        viewModel.isBlockedEvent.value = Event(false)
                        // Reads currentChat, not the emitted value. If currentChat is null, the
                        // counter and chat state stay unchanged, but the coupon is still
                        // refreshed.
                        viewModel.observeChatUseCase.currentChat?.also { chat ->
                            loadedCount.value = chat.msgLimit
                            viewModel.updateChatState(
                                chat.chatLimitType,
                                chat.conversationStatus,
                                chat.blocked,
                                chat.unreadCount,
                                chat.lastActivityDate
                            )
                        }
                        viewModel.updateAppliedCoupon()
                    }

                    ChatStatus.CLOSED -> {
                        viewModel.couponUiState.value = PlaceholderState
                        viewModel.timestamp.value = Event(session.expirationDate)
                        viewModel.isBlockedEvent.value = Event(true)
                        viewModel.loadNextSession()
                        viewModel.observeChatUseCase.currentChat?.apply {
                            // Inside apply, conversationStatus, blocked, unreadCount and
                            // lastActivityDate come from currentChat.
                            loadedCount.value = 0
                            viewModel.updateChatState(
                                ChatLimitStatus.UNLIMITED,
                                conversationStatus,
                                blocked,
                                unreadCount,
                                lastActivityDate
                            )
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

}

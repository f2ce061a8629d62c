package net.zennorel.data.source.repositories

import analytics.AnalyticsEvent
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.ChatStatus
import app.chat.model.MessageLimitResponse
import app.chat.model.MessageLimitTypeResponse
import app.chat2.MessageDeletedResponse
import app.chat2.MessageResponse

class SocketEventCollector(private val repository: SocketRepositoryImpl) {

    suspend fun collectEvents() {
        repository.socketManager.socketMessageFlow.collect { event ->
            if (event is ChatResponse) {
                if (!event.userProfile.isSpammer && !event.isHidden) {
                    repository.createChat(event)
                }
            }
            if (event is MessageResponse) {
                repository.sendMessageAsync(event)
            }
            if (event is MessageDeletedResponse) {
                repository.sendMessage(event.message)
            }
            if (event is MessageLimitTypeResponse) {
                repository.createChatGroup(event)
            }
            if (event is MessageLimitResponse) {
                repository.updateChat(event)
            }
            if (event is ChatSessionResponse) {
                // valueOf throws IllegalArgumentException for an unknown status string, which ends
                // this collection.
                if (ChatStatus.valueOf(event.status) == ChatStatus.OPENED) {
                    repository.analytics.track(AnalyticsEvent("paid_chat", null))
                }
                // The cached session is updated for every session event, whether or not the chat opened.
                repository.sendTypingStatus(event)
            }
            // Every event, handled above or not, is also mapped and re-emitted unless it maps to null;
            // the emit suspends until the shared flow accepts it.
            repository.mapToDomainEvent(event)?.let { repository.socketFlow.emit(it) }
        }
    }
}

/*
 * Implements MessageRepository by combining RemoteApi calls with a LocalDataSource cache. Each
 * remote call passes the stored token and a fresh UUID. On success, the returned record is written
 * locally and mapped to Message2 for the caller. Outgoing messages are first built locally in
 * SENDING state by createRequest or createFileMessage, and their MessageMeta is then handed to
 * sendMessage or sendFileMessage. Image messages get a width/height ratio from a bitmap loaded
 * through GlideBitmapSource, and that ratio is stored with the cached record. Observers read the
 * cache through observeMessages.
 */
package net.zennorel.data.source.repositories

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import chat.AttachmentType
import app.chat2.AuthorType
import app.chat2.DataInfo
import app.chat2.DataInfoRequest
import app.chat2.Message2
import app.chat2.MessageMapper
import app.chat2.MessageMeta
import app.chat2.MessageResponse
import app.chat2.MessageState
import app.chat2.MessageType
import app.chat2.OutgoingAudioMessage
import app.chat2.OutgoingFileMessage
import app.chat2.OutgoingImageMessage
import app.chat2.OutgoingMessage
import app.chat2.OutgoingTextMessage
import app.chat2.OutgoingVideoMessage
import app.chat2.ReplyBase
import app.chat2.SendMessageRequest
import app.di.Result as Resource
import storage.FileManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.model.exception.FileSizeException
import net.zennorel.data.model.exception.InsufficientSessionsException
import net.zennorel.data.model.exception.UnsupportedFileException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.GlideBitmapSource
import net.zennorel.data.source.remote.InputStreamRequestBody
import net.zennorel.data.source.remote.RemoteApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import app.util.RetrofitUtils
import java.time.LocalDateTime
import java.util.UUID

class MessageRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource,
    private val fileManager: FileManager,
    private val imageDownloader: GlideBitmapSource
) : MessageRepository {
    /**
     * Mapping takes the local label as the current user's id, so mapped results depend on
     * localDataSource.label being set.
     */
    private val messagesMapper = MessageMapper()

    /**
     * A new random UUID is made per call, so no two remote requests from this class share one.
     */
    private fun generateUuid() = UUID.randomUUID().toString()

    /**
     * Builds the message purely locally with no network call; the `label!!` inside throws if no
     * profile label is stored.
     */
    override fun createRequest(text: String, reply: ReplyBase?, chatUuid: String): OutgoingTextMessage {
        val message = OutgoingTextMessage()
        val meta = MessageMeta(
            creationDate = LocalDateTime.now(),
            authorUuid = localDataSource.label!!,
            data = text,
            type = MessageType.MSG,
            chatUuid = chatUuid,
            mid = generateUuid(),
            dataInfo = null,
            repliedMessage = reply,
            status = AuthorType.REGULAR
        )
        message.message = meta
        message.state = MessageState.SENDING
        return message
    }

    override suspend fun buyService(chatUuid: String, messageUuid: String): Resource<Message2> {
        // The remote call is wrapped by request, and its Success or Failure result is matched
        // below.
        val result = request {
            remoteDataSource.sendServiceAnswer(localDataSource.token!!, chatUuid, messageUuid, generateUuid())
        }
        return when (result) {
            is Resource.Success -> {
                // The server's record is cached before mapping, so observeMessages sees the new
                // message too.
                localDataSource.insertRecord(result.data)
                Resource.Success(messagesMapper.toMessage(result.data, localDataSource.label!!))
            }
            is Resource.Failure -> {
                val exception = result.exception
                if (exception is HttpException) {
                    // Only HTTP failures carry an error body to parse; other failures are returned
                    // unchanged.
                    val apiResponse = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    if (apiResponse != null) {
                        // An error status of 8053 becomes InsufficientSessionsException. Any other
                        // parsed status surfaces its detail text as the exception message.
                        if (apiResponse.status == 8053) Resource.Failure(InsufficientSessionsException())
                        else Resource.Failure(Exception(apiResponse.detail))
                    } else {
                        // If the error body cannot be parsed, the original HttpException failure
                        // is kept.
                        result
                    }
                } else {
                    result
                }
            }
        }
    }

    override fun observeMessages(chatUuid: String): Flow<List<Message2>> {
        // The label is read once when the flow is built. With no label, an empty flow is returned
        // that completes without emitting.
        return localDataSource.label?.let { label ->
            localDataSource.observeByKey(chatUuid).map { list ->
                messagesMapper.toMessages(label, list)
            }
        } ?: emptyFlow()
    }

    override suspend fun readMessage(chatUuid: String, messageUuid: String): Resource<Unit> {
        val result = request {
            remoteDataSource.readMessage(localDataSource.token!!, chatUuid, messageUuid, generateUuid())
        }
        return when (result) {
            is Resource.Success -> {
                // After the server accepts the read, the cached copy is updated by looking up the
                // message and re-inserting it with isRead set.
                val byKey = request {
                    localDataSource.getRecordByKey(messageUuid)
                }
                // A failed or null local lookup is ignored, so the server-side read still reports
                // success.
                if (byKey is Resource.Success) {
                    byKey.data?.let { localDataSource.insertRecord(it.copy(isRead = true)) }
                }
                Resource.Success(Unit)
            }
            is Resource.Failure -> result
        }
    }

    override suspend fun getMessages(chatUuid: String, messageId: String?, direction: String?, size: Int?): Resource<List<Message2>> {
        val result = request {
            remoteDataSource.getMessages(localDataSource.token!!, chatUuid, messageId, direction, generateUuid(), size)
        }
        return when (result) {
            is Resource.Success -> {
                // Collects every response, enriched or not, in server order for saving to the
                // cache.
                val list = mutableListOf<MessageResponse>()
                // Image messages are cached together with the aspect ratio of their bitmap
                result.data.content.forEach { messageResponse ->
                    val dataInfo = messageResponse.dataInfo
                    if (dataInfo != null && messageResponse.type == "MSG_IMAGE") {
                        // The preview URL is preferred. A null or empty preview falls back to the
                        // full data URL, and if both are null the message is stored without a
                        // ratio.
                        val url = if (TextUtils.isEmpty(dataInfo.previewUrl)) dataInfo.dataUrl else dataInfo.previewUrl
                        if (url != null) {
                            val bitmapResult = imageDownloader.loadBitmap(url)
                            if (bitmapResult is Resource.Success) {
                                // Width is converted to double before dividing, so a 1080×720
                                // bitmap gives 1.5 rather than integer 1. A zero height yields
                                // Infinity instead of throwing.
                                val ratio = bitmapResult.data.width.toDouble() / bitmapResult.data.height
                                list.add(messageResponse.copy(dataInfo = dataInfo.copy(ratio = ratio)))
                            } else {
                                list.add(messageResponse)
                            }
                        } else {
                            list.add(messageResponse)
                        }
                    } else {
                        list.add(messageResponse)
                    }
                }
                // The save result is not checked, so a local write failure does not fail the
                // fetch.
                request {
                    localDataSource.saveRecords(list)
                }
                // The returned list is mapped from the server content as received. The
                // ratio-enriched copies only go to the cache. A missing label turns an otherwise
                // successful fetch into EmptyProfileException.
                localDataSource.label?.let {
                    Resource.Success(messagesMapper.toMessages(it, result.data.content))
                } ?: Resource.Failure(EmptyProfileException())
            }
            is Resource.Failure -> result
        }
    }

    override suspend fun sendMessage(chatUuid: String, message: MessageMeta): Resource<Message2> {
        val result = request {
            // The `mid!!` and `data!!` calls below require a text message from createRequest; file
            // messages have null data and would throw here.
            remoteDataSource.sendMessage(
                token = localDataSource.token!!,
                userUuid = chatUuid,
                therapistUuid = generateUuid(),
                clientUuid = message.repliedMessage?.uuid,
                request = SendMessageRequest(mid = message.mid!!, text = message.data!!)
            )
        }
        return when (result) {
            is Resource.Success -> {
                // The confirmed record replaces the local one, and then it is mapped for the
                // caller.
                localDataSource.insertRecord(result.data)
                Resource.Success(messagesMapper.toMessage(result.data, localDataSource.label!!))
            }
            is Resource.Failure -> result
        }
    }

    override suspend fun createFileMessage(uri: Uri, reply: ReplyBase?, chatUuid: String): Resource<OutgoingMessage> {
        // The MIME type drives every later decision: rejection, message subtype, duration, ratio
        // and extension.
        val contentType = fileManager.getMimeType(uri)
        // Video is rejected here, so the video branch below never runs on this path; the result is
        // an image, a voice recording or a generic file message.
        if (contentType.contains("video")) return Resource.Failure(UnsupportedFileException())
        val size = fileManager.getFileSize(uri)
        // MAX_SEND_FILE_SIZE is 209,715,200 bytes; a file one byte larger fails with
        // FileSizeException before any work is done.
        if (size > MAX_SEND_FILE_SIZE) return Resource.Failure(FileSizeException())
        val sendMessage = when {
            contentType.contains("video") -> OutgoingVideoMessage()
            contentType.contains("image") -> OutgoingImageMessage()
            contentType.contains("audio") -> OutgoingAudioMessage(false, 0, false)
            else -> OutgoingFileMessage()
        }
        // Duration is read only for audio (and video) messages; all other types send 0.
        val duration = when (sendMessage) {
            is OutgoingVideoMessage, is OutgoingAudioMessage -> fileManager.getDuration(uri)
            else -> 0
        }
        // The ratio is measured by loading the picked image itself. If the load fails, the ratio
        // stays null and the message is still created.
        val ratio = when (sendMessage) {
            is OutgoingImageMessage -> {
                val result = imageDownloader.loadBitmap(uri.toString())
                if (result is Resource.Success) result.data.width.toDouble() / result.data.height else null
            }
            else -> null
        }
        // The URI is kept in the DataInfo so that sendFileMessage can open the file stream later.
        // Remote URLs are null because nothing is uploaded yet.
        val data = DataInfo(
            null,
            fileManager.getFileName(uri),
            duration,
            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType),
            size,
            null,
            contentType,
            uri,
            ratio
        )
        // Data is null for file messages; the content travels in dataInfo instead.
        val meta = MessageMeta(
            creationDate = LocalDateTime.now(),
            authorUuid = localDataSource.label!!,
            data = null,
            type = MessageType.MSG,
            chatUuid = chatUuid,
            mid = generateUuid(),
            dataInfo = data,
            repliedMessage = reply,
            status = AuthorType.REGULAR
        )
        sendMessage.message = meta
        sendMessage.state = MessageState.SENDING
        return Resource.Success(sendMessage)
    }

    override suspend fun sendFileMessage(chatUuid: String, message: MessageMeta): Resource<Message2> {
        val result = request {
            // This requires a message built by createFileMessage, since it needs dataInfo, its uri
            // and a mid to be non-null.
            val dataInfo = message.dataInfo!!
            // The file is streamed from its URI instead of being read into memory.
            val fileBody = InputStreamRequestBody(
                "multipart/form-data".toMediaTypeOrNull(),
                fileManager.openInputStream(dataInfo.uri!!)
            )
            remoteDataSource.createBooking(
                token = localDataSource.token!!,
                userUuid = chatUuid,
                therapistUuid = message.mid!!,
                chatUuid = generateUuid(),
                type = dataInfo.mimeType.let {
                    // The attachment type is picked by substring on the MIME type, in the same
                    // order as in createFileMessage. For example, "audio/mpeg" gives AUDIO and
                    // "application/pdf" gives FILE.
                    when {
                        it.contains("video") -> AttachmentType.VIDEO
                        it.contains("image") -> AttachmentType.IMAGE
                        it.contains("audio") -> AttachmentType.AUDIO
                        else -> AttachmentType.FILE
                    }
                }.name,
                clientUuid = message.repliedMessage?.uuid,
                text = RetrofitUtils.gson.toJson(
                    DataInfoRequest(
                        customName = dataInfo.customName,
                        extension = dataInfo.extension,
                        duration = dataInfo.duration,
                        size = dataInfo.size
                    )
                ).toRequestBody("multipart/form-data".toMediaTypeOrNull()),
                file = MultipartBody.Part.createFormData(
                    "data",
                    dataInfo.customName,
                    fileBody
                )
            )
        }
        return when (result) {
            is Resource.Success -> {
                // The ratio measured locally when the message was created replaces the response's
                // ratio in the cached copy.
                val sfResponse = result.data.copy(dataInfo = result.data.dataInfo?.copy(ratio = message.dataInfo?.ratio))
                localDataSource.insertRecord(sfResponse)
                // The caller gets the response as received, without the local ratio.
                Resource.Success(messagesMapper.toMessage(
                    message = result.data,
                    myUuid = localDataSource.label!!
                ))
            }
            is Resource.Failure -> result
        }
    }

    companion object {
        /**
         * 200 MiB, compared against the byte count from getFileSize.
         */
        private const val MAX_SEND_FILE_SIZE = 200 * 1024 * 1024
    }
}

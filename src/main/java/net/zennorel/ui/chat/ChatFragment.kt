/*
 * Hosts one chat: onViewCreated binds the layout, sends adapter, input and swipe callbacks into
 * ChatViewModel and renders its LiveData and Event streams, many through handler objects built
 * around this fragment. The ViewModel keeps messages, paging, reply and recording state; the
 * fragment keeps views, the AudioPlayer, the countdown and the result launchers. onCreate must
 * precede onViewCreated, since the swipe controller, colours, image helper and audio player it
 * makes are used by listeners wired later. onStart launches loading and observing of the chat
 * named by ARG_CHAT_UUID; onStop cancels chatJob and statusJob and stops countdown, playback and
 * recording.
 */
package net.zennorel.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.media2.AudioPlayer
import app.chat.AudioProgressHandler
import app.ui.base.BaseFragment
import app.chat.ChatDateFormatter as ChatHelper
import app.booking.sheet.CouponStateExpanded as CouponExpanded
import app.booking.sheet.CouponStateCollapsed as CouponMinimized
import app.chat.ItemSpacingDecoration as MessageItemDecoration
import app.booking.sheet.PlaceholderState as NoCoupon
import audio.AudioState
import app.chat.SessionCountdownTimer as SessionCountDownTimer
import app.chat.model.OpponentStatus as TherapistStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import app.coupon.Coupon
import app.coupon.DiscountType
import extensions.createImageHelper
import extensions.dpToPx
import extensions.hideKeyboard
import extensions.showSnackbar
import extensions.viewModelFactory
import java.io.File
import java.io.IOException
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlinx.coroutines.launch
import ui.main.MainViewModel
import app.chat2.IncomingServiceMessage as ActionMessage
import app.chat2.AudioReplyMessage as AudioReply
import app.chat2.OutgoingMessage2 as DateHeader
import app.chat2.PhotoReplyMessage as ImageReply
import app.chat2.IncomingAudioMessage
import app.chat2.IncomingImageMessage
import app.chat2.IncomingLocationMessage as IncomingVideoMessage
import app.chat2.MessageState
import app.chat2.OutgoingAudioMessage
import app.chat2.OutgoingImageMessage
import app.chat2.OutgoingMessage
import app.chat2.OutgoingVideoMessage
import app.chat2.Identifiable as PreviewReply
import app.chat2.TextReplyMessage as TextReply
import app.chat2.VideoReplyMessage as VideoReply
import net.zennorel.ui.coupons.CouponView
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import socket.SocketState as ConnectionState
import swipe.MessageSwipeController
import app.util.Event
import app.util.ImageHelper
import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.chat.model.OpponentProfile
import app.chat.model.Session
import net.zennorel.R
import app.chat.ChatViewModel
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Fields stay public because handler objects built with this fragment, such as ErrorTextAction and
 * ProfileBookingAction, reach back into it for views, strings and navigation.
 */
class ChatFragment : BaseFragment() {

    /**
     * ViewModel
     * */

    val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to this fragment, unlike mainViewModel, which is shared with the activity; the
     * instance comes from viewModelFactory(this) and keeps its state across configuration changes.
     */
    val chatViewModel: ChatViewModel by viewModels { viewModelFactory(this) }

    /**
     * UI
     * */

    lateinit var fabScrollDown: View
    /**
     * Input bar for text, attachments and recording; its listener is set in onViewCreated and
     * cleared in onDestroyView, and the therapist image click reads that listener through it.
     */
    lateinit var chatInputView: ChatInputView

    /**
     * Floating date label fed by scrollDateEvent while the user drags; onStop cancels any
     * animation still running on it.
     */
    lateinit var textDate: TextView


    lateinit var recyclerMessages: RecyclerView
    lateinit var messagesAdapter: MessagesAdapter
    /**
     * Created in onCreate, before the view exists, and attached to recyclerMessages with an
     * ItemTouchHelper in onViewCreated; a swipe on a row calls replyTo with that row's adapter
     * position.
     */
    lateinit var messageSwipeController: MessageSwipeController

    lateinit var textTherapistName: TextView
    lateinit var tvTherapistStatus: TextView
    /**
     * Second status line; it gets the same online, offline or busy text as tvTherapistStatus, is
     * exposed as textSocketState and is shown only while a coupon is minimized.
     */
    lateinit var textStatusTop: TextView

    /**
     * Reply preview above the input; visible only while replyMessage holds a value.
     */
    lateinit var layoutReply: ViewGroup
    lateinit var textReplyAuthor: TextView
    lateinit var textReplyMessage: TextView
    lateinit var imageReply: ImageView

    lateinit var layoutCoupon: ViewGroup

    lateinit var textCouponToolbar: TextView
    /**
     * Format string read in onCreate; showCoupon fills it with the coupon value, for example 15
     * with a percent discount becomes "15%".
     */
    lateinit var holderCouponToolbarText: String
    var defaultTitle: String? = null
    var colorHighlight: Int = 0

    lateinit var couponView: CouponView

    lateinit var tvStartedSession: TextView

    /**
     * Created in onViewCreated from the context and exposed to helpers as chatDateFormatter.
     */
    lateinit var chatHelper: ChatHelper

    /**
     * Session countdown, or null when none runs; onStop cancels and clears it, so no countdown
     * keeps ticking after the fragment stops.
     */
    var countDownTimer: SessionCountDownTimer? = null

    /**
     * Status colours resolved in onCreate and applied by the opponentStatus observer to both
     * status lines.
     */
    var colorBusy: Int = 0
    var colorOnline: Int = 0

    var colorOffline: Int = 0

    /**
     * Holds a colour resolved from R.color.grey_whisper, not a count; it is passed to
     * MessagesAdapter and exposed as bubbleColor.
     */
    var selectedMaxMessages: Int = 0

    /**
     * Badge on the menu button carrying the unread count; hidden whenever the count is 0 or less.
     */
    lateinit var unreadBadgeDrawable: BadgeDrawable

    /**
     * Mirrors the visible window into the ViewModel, pages in older messages at the top, drives
     * the floating date and toggles the scroll-down button.
     */
    val scrollListener = object : RecyclerView.OnScrollListener() {
        // Last state from onScrollStateChanged; 0 is RecyclerView.SCROLL_STATE_IDLE, so deltas are
        // only summed while dragging or settling.
        private val currentScrollState = AtomicInteger(0)

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            currentScrollState.set(newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (currentScrollState.get() != 0) {
                // Jumps made while the list is idle are not added; scrollToBottom resets the sum
                // to 0.
                scrollDeltaAccumulator.getAndAdd(dy)
            }
            // The cast holds because onViewCreated installs a LinearLayoutManager before this
            // listener is added.
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val lastVisible = manager.findLastVisibleItemPosition()
            val firstVisible = manager.findFirstVisibleItemPosition()
            // Stores the visible window and the first row's pixel top in the ViewModel so it
            // outlives the view; the top falls back to 0 when findViewByPosition returns null, as
            // for position -1 on an empty list.
            chatViewModel.lastVisiblePosition = lastVisible
            with (chatViewModel) {
                val firstTop = manager.findViewByPosition(firstVisible)?.top ?: 0
                firstVisiblePosition = firstVisible
                firstVisibleTop = firstTop
            }
            // Called on every scroll callback, including ones where both positions are -1 because
            // nothing is visible.
            chatViewModel.onVisibleRangeChanged(firstVisible, lastVisible)

            // Reached the top of the list: reveal the next page and load older messages
            if (firstVisible == 0) {
                with (chatViewModel) {
                    // isLoadingPage is set before the load launches, so further onScrolled calls
                    // while the top stays visible do not start a second load.
                    if (!isLoadingPage) {
                        val chat = session.currentChat
                        if (chat != null) {
                            isLoadingPage = true
                            // Pages hold 20 messages: 45 loaded messages give ceil(2.25) = 3, so
                            // with page at 3 it becomes 4 and showNextPage reveals more; the
                            // server request below runs either way.
                            val pageCount = ceil(allMessages.size.toDouble() / 20)
                            if (page <= pageCount) {
                                page++
                                showNextPage()
                            }
                            // Launched in viewModelScope, so the request keeps running if the view
                            // is destroyed before it finishes.
                            viewModelScope.launch { loadPreviousPage(chat) }
                        }
                    }
                }
            }

            // Only a finger drag updates the floating date, not flings or programmatic scrolls;
            // the date is the first visible row's createdAt day.
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                with (chatViewModel) {
                    // Guards against -1 and any index past the end of messages before reading the
                    // row.
                    if (firstVisible > -1 && firstVisible < messages.size) {
                        scrollDateEvent.value = Event(messages[firstVisible].data.createdAt.toLocalDate())
                    }
                }
            }

            val itemCount = manager.itemCount
            // The button hides only when the last item is visible: 30 items with lastVisible 29
            // gives 30 >= 30; an empty list (itemCount 0) leaves it visible.
            if (itemCount > 0 && lastVisible + 1 >= itemCount) {
                fabScrollDown.visibility = View.GONE
            } else {
                fabScrollDown.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Initialised during construction, before any scroll callback can run, so the listener
     * declared above can use it.
     */
    val scrollDeltaAccumulator = AtomicInteger(0)

    /**
     * Audio Player
     * */

    lateinit var audioPlayer: AudioPlayer
    /**
     * Runs on the main looper; removing its pending messages stops progress refreshes, which both
     * stopAudioPlayback and the player's onStopped listener do.
     */
    lateinit var audioUiUpdateHandler: Handler

    /**
     * Activity Result Launchers
     * */

    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { chatViewModel.onFileSelectedFromPicker(it) }
    }

    /**
     * The picked Uri is at result.data.data; a cancelled pick yields null and is ignored. Every
     * launcher here is a field initializer, as registerForActivityResult has to run before the
     * fragment is created.
     */
    val documentPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        res.data?.data?.let { uri ->
            chatViewModel.onFileSelectedFromPicker(uri)
        }
    }

    /**
     * Permissions
     * */

    val recordAudioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            // A granted permission continues straight into recording; a denial does nothing.
            startRecording()
        }
    }

    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            // The camera result comes back through onActivityResult, where imageHelper handles it.
            imageHelper.openCameraForImage(this)
        }
    }

    val galleryPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            imageHelper.openGallery(this)
        }
    }

    val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
        }
    }

    /**
     * Proceeds only when every requested permission is granted; all() on an empty map is true, so
     * on API 33 and later, where onAttachClicked requests none, the picker opens at once.
     */
    val filePermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        if (results.values.all { it }) {
            pickImageFromDocumentPicker()
        }
    }

    /**
     * Image helper
     * */

    lateinit var imageHelper: ImageHelper

    override fun shouldShowBottomNav() = true

    /**
     * Receives results of activities started by imageHelper; the picked file is passed to
     * onFileSelectedFromPicker as a file Uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first entry of the picked array is used, whatever the media source.
        imageHelper.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                if (source == MediaSource.CAMERA_VIDEO) {
                    chatViewModel.onFileSelectedFromPicker(Uri.fromFile(imageFiles[0].file))
                } else {
                    chatViewModel.onFileSelectedFromPicker(Uri.fromFile(imageFiles[0].file))
                }
            }
        })
    }

    /**
     * Runs before the view exists and creates the objects that the listeners wired in
     * onViewCreated depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val simpleName = ChatFragment::class.java.simpleName
        // Listens under ChatFragment's simple name, the same string SessionSheetLauncher passes as
        // the booking sheet's tag; the result is handled by SessionResultListener.
        setFragmentResultListener(simpleName, SessionResultListener(simpleName, this))

        // A swipe on a message row starts a reply to the message at that adapter position.
        messageSwipeController = MessageSwipeController(requireContext()) { position ->
            chatViewModel.replyTo(position)
        }

        imageHelper = createImageHelper()

        colorBusy = ContextCompat.getColor(requireContext(), R.color.red)
        colorOnline = ContextCompat.getColor(requireContext(), R.color.dark_blue)
        colorOffline = ContextCompat.getColor(requireContext(), R.color.grey_default)
        // A colour, not a count; it feeds MessagesAdapter and bubbleColor.
        selectedMaxMessages = ContextCompat.getColor(requireContext(), R.color.grey_whisper)

        defaultTitle = getString(R.string.coupon_toolbar_default)
        colorHighlight = ContextCompat.getColor(requireContext(), R.color.primary_color)

        // The listener reads audioUiUpdateHandler only when playback stops, so assigning the
        // handler on the next statement is early enough.
        audioPlayer = AudioPlayer().apply {
            listener = object : AudioPlayer.Listener {
                override fun onStopped() {
                    audioUiUpdateHandler.removeMessages(1845)
                }
            }
        }

        // Refreshes the progress of the audio message being played, every 100 ms while it plays
        audioUiUpdateHandler = Handler(Looper.getMainLooper(), AudioProgressHandler(this))

        holderCouponToolbarText = getString(R.string.coupon_toolbar_text_format)

        // Read once from the arguments set by createInstance; requireArguments throws if the
        // fragment has none.
        chatViewModel.chatStartedFromDream = requireArguments().getBoolean("ARG_FROM_DREAM")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    /**
     * Drops the input listener before the view goes, because that anonymous listener refers to
     * this fragment and its views; later reads of the listener see null.
     */
    override fun onDestroyView() {
        chatInputView.listener = null
        super.onDestroyView()
    }

    /**
     * Loading restarts every time the fragment becomes visible again, matching the cancellation in
     * onStop.
     */
    override fun onStart() {
        super.onStart()

        with (chatViewModel) {
            // A missing ARG_CHAT_UUID throws here; createInstance sets it.
            val chatUuid = requireArguments().getString("ARG_CHAT_UUID")!!
            // Kept in chatJob so onStop can cancel the load.
            chatJob = viewModelScope.launch { loadChat(chatUuid) }
            // Puts the screen into its loading state; ViewStateAction reacts to this event.
            loadingEvent.value = Event(true)
            viewModelScope.launch { observeChat(chatUuid) }

            // Re-posts a socket state other than CONNECTED so its observer shows the connection
            // notice again after returning; CONNECTED is not re-sent.
            val liveData = attachedFileState
            val state = liveData.value?.content
            if (state != null && state != ConnectionState.CONNECTED) {
                liveData.postValue(Event(state))
            }
        }
    }

    /**
     * Stops everything that should not run while hidden: the loading jobs, the date animation, the
     * countdown, audio playback and any recording.
     */
    override fun onStop() {
        chatViewModel.chatJob?.cancel()
        chatViewModel.statusJob?.cancel()
        textDate.animate().cancel()

        countDownTimer?.cancel()
        countDownTimer = null

        // Playback is released rather than paused, so it starts on a new player after returning;
        // position goes back to 0 and onStopped removes pending progress updates.
        with (audioPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                position = 0
                mediaPlayer = null
                isPrepared = false
                listener?.onStopped()
            }
        }

        chatViewModel.stopRecording()

        super.onStop()
    }

    /**
     * Binds views, wires adapter, swipe and input listeners, then registers observers with
     * viewLifecycleOwner so they detach when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fabScrollDown = view.findViewById(R.id.fab_scroll_down)

        chatInputView = view.findViewById(R.id.input_chat)

        textDate = view.findViewById(R.id.text_date)

        recyclerMessages = view.findViewById(R.id.recycler_chat_messages)

        textTherapistName = view.findViewById(R.id.text_chat_therapist_name)
        // The therapist's picture in the header opens their profile (the input listener's onTherapistClicked).
        view.findViewById<View>(R.id.image_therapist).setOnClickListener { (chatInputView.listener as? ChatInputView.Listener)?.onTherapistClicked() }
        tvTherapistStatus = view.findViewById(R.id.tv_therapist_status)
        textStatusTop = view.findViewById(R.id.text_status_top)

        layoutReply = view.findViewById(R.id.layout_reply)
        with(layoutReply) {
            textReplyAuthor = findViewById(R.id.text_input_reply_author)
            textReplyMessage = findViewById(R.id.text_input_reply_message)
            imageReply = findViewById(R.id.image_input_reply)
            findViewById<ImageButton>(R.id.button_input_reply_close).setOnClickListener {
                // Clearing replyMessage makes its observer hide layoutReply.
                chatViewModel.replyMessage.value = null
            }

            // Tapping the preview centres and highlights the original message when it is in the
            // adapter.
            setOnClickListener {
                chatViewModel.replyMessage.value?.uuid?.let { scrollToMessage(it) }
            }
        }

        layoutCoupon = view.findViewById(R.id.coupon_layout)
        textCouponToolbar = view.findViewById(R.id.text_coupon_toolbar)
        // Corner radius of 6 dp, passed through createRoundedBackground.
        ViewCompat.setBackground(textCouponToolbar, createRoundedBackground(6))

        couponView = view.findViewById(R.id.coupon)

        tvStartedSession = view.findViewById(R.id.text_chat_session_timer)

        chatHelper = ChatHelper(requireContext())

        ViewCompat.setBackground(textDate, createRoundedBackground(30))

        val btnMenu = view.findViewById<ImageView>(R.id.chat_btn_menu)
        // The menu button acts as the back action.
        btnMenu.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        unreadBadgeDrawable = BadgeDrawable.create(requireContext())
        unreadBadgeDrawable.backgroundColor = ContextCompat.getColor(requireContext(), R.color.chat_bubble_background_their_default)

        with (btnMenu) {
            // The badge is attached after the first layout, when the button has its bounds, and
            // the listener removes itself so attachment happens once.
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        BadgeUtils.attachBadgeDrawable(unreadBadgeDrawable, btnMenu)
                        btnMenu.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            )
        }

        // Starts hidden; the unreadCount observer shows it.
        unreadBadgeDrawable.setVisible(false)


        // Most callbacks receive an adapter position and index chatViewModel.messages with it, so
        // that list must match what the adapter shows.
        val chatAdapterPayloadListener = object : MessagesAdapter.MessagesCallback {
            override fun onAudioSeek(progress: Int) {
                val player = audioPlayer
                // Seeks only when a player exists and keeps the player's saved position in step
                // with the seek.
                player.mediaPlayer?.let {
                    it.seekTo(progress)
                    player.position = progress
                }
            }

            override fun onFileClicked(position: Int) {
                with (chatViewModel) {
                    messages[position].data.file?.run {
                        val fileName = name
                        // Prefers the remote url over the local Uri; with neither, return leaves
                        // onFileClicked and nothing opens.
                        val uri: Uri = url?.let { Uri.parse(it) } ?: localUri ?: return

                        openFileEvent.postValue(Event(Pair(uri, mimeType)))
                    }
                }
            }

            override fun onMessageSelected(position: Int) {
                chatViewModel.selectMessage(position)
            }

            override fun onDownloadClicked(position: Int) {
                with (chatViewModel) {
                    val item = messages[position]

                    // Checks the public Downloads folder for a file of the same name before
                    // downloading again.
                    val downloadsPath =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath

                    // When fileName is null the whole url string serves as the name.
                    val fileName = if (item.data.file?.fileName == null) {
                        item.data.file?.url
                    } else {
                        item.data.file?.fileName
                    }

                    if (fileName != null) {
                        // An existing file only raises fileExistsEvent; otherwise the url and name
                        // go to downloadFileEvent.
                        if (File(downloadsPath, fileName).isFile) {
                            fileExistsEvent.postValue(Event(Unit))
                        } else {
                            downloadFileEvent.postValue(Event(Pair(Uri.parse(item.data.file?.url), fileName)))
                        }
                    }
                }
            }

            override fun onBookSessionClicked(position: Int) {
                chatViewModel.apply {
                    val item = messages[position]
                    item.data.action?.let { action ->
                        if (action.type == "BOOK_SESSION") {
                            bookSession()
                        }
                    }
                }
            }

            override fun onImageClicked(position: Int) {
                with(chatViewModel) {
                    val item = messages[position]

                    if (item is OutgoingImageMessage || item is IncomingImageMessage) {

                        // Requires a file on image messages; a missing one throws.
                        val file = item.data.file!!
                        val localUri = file.localUri
                        // Prefers the local copy's path over the remote url; if both are null,
                        // nothing opens.
                        val path = if (localUri != null) localUri.path else file.url

                        if (path != null) {
                            openImageEvent.value = Event(path)
                        }
                    }
                }
            }

            override fun onAudioPauseClicked(position: Int) {
                with (chatViewModel) {

                    val item = messages[position]

                    // Only audio rows change state, but playback is paused for any position.
                    if (item is OutgoingAudioMessage || item is IncomingAudioMessage) {

                        if (item is OutgoingAudioMessage) {
                            item.isPlaying = false
                        }

                        if (item is IncomingAudioMessage) {
                            item.isPlaying = false
                        }

                        updateMessage(item)
                    }

                    // The label sends the call to the fragment's method so it cannot resolve to a
                    // member of the with receiver.
                    this@ChatFragment.stopAudioPlayback()
                }
            }

            override fun onActionMessageClicked(position: Int) {
                with(chatViewModel) {

                    val item = messages[position]

                    if (item is ActionMessage) {
                        // Publishes the action with its row position to actionClickedEvent, which
                        // ActionClickHandler consumes.
                        actionClickedEvent.value = Event(Pair(item.data.action, position))
                    }
                }
            }

            override fun onReplyClicked(position: Int) {
                with (chatViewModel) {

                    val item = messages[position]

                    // A reply click on a message without a reply throws here.
                    val replyMessageUuid = item.data.reply?.uuid!!

                    // DateHeader rows are skipped before comparing uuids; a target already in
                    // messages is only highlighted.
                    val shown = messages.firstOrNull { message ->
                        message !is DateHeader && message.data.uuid == replyMessageUuid
                    }

                    if (shown != null) {
                        highlightMessageEvent.value = Event(replyMessageUuid)
                    } else {
                        // allMessages is what has been loaded, messages the pages revealed so far
                        // by showNextPage.
                        val isLoaded = allMessages.firstOrNull { message ->
                            message.data.uuid == replyMessageUuid
                        } != null

                        if (isLoaded) {
                            // Reveal further pages until the replied message is displayed
                            while (true) {
                                if (messages.firstOrNull { it !is DateHeader && it.data.uuid == replyMessageUuid } != null) {
                                    highlightMessageEvent.value = Event(replyMessageUuid)
                                    break
                                }

                                // Each pass raises page and reveals one more page until the target
                                // is in messages.
                                page++
                                showNextPage()
                            }
                        }

                        // Runs whether or not the message was found locally; loadMessagesUntil
                        // receives isLoaded and the target uuid.
                        val chat = session.currentChat

                        if (chat != null) {
                            // Marks paging busy so the scroll listener does not start its own load
                            // meanwhile.
                            isLoadingPage = true

                            viewModelScope.launch {
                                loadMessagesUntil(chat, isLoaded, replyMessageUuid)
                            }
                        }
                    }
                }
            }

            override fun onLinkClicked(position: Int) {
                with (chatViewModel) {
                    val data = messages[position].data
                    // The message's link wins; otherwise its file url is opened; with neither,
                    // nothing happens.
                    var link = data.link

                    if (link == null) {
                        link = data.file?.url
                    }

                    link?.run {
                        openLinkEvent.value = Event(this)
                    }
                }
            }

            override fun onRetryClicked(position: Int) {
                // Retry needs observeChatUseCase's current chat; without one the tap does nothing.
                chatViewModel.observeChatUseCase.currentChat?.let { chat ->
                    with (chatViewModel) {
                        val message = messages[position]
                        // Only outgoing messages are resent; SENDING is set and published before
                        // the resend starts, so the row shows it at once.
                        if (message is OutgoingMessage) {
                            message.state = MessageState.SENDING
                            updateMessage(message)
                            viewModelScope.launch {
                                resendMessage(message, chat)
                            }
                        }
                    }
                }
            }

            override fun onVideoClicked(position: Int) {
                with (chatViewModel) {

                    val item = messages[position]

                    if (item is OutgoingVideoMessage || item is IncomingVideoMessage) {

                        // Requires a file on video messages and, as with images, prefers the local
                        // path over the url.
                        val file = item.data.file!!
                        val localUri = file.localUri
                        val path = if (localUri != null) localUri.path else file.url

                        if (path != null) {
                            openVideoEvent.value = Event(path)
                        }
                    }
                }
            }

            override fun onAudioPlayClicked(position: Int) {
                with (chatViewModel) {
                    val item = messages[position]

                    if (item is OutgoingAudioMessage || item is IncomingAudioMessage) {

                        val file = item.data.file!!
                        val localUri = file.localUri
                        val path = if (localUri != null) localUri.path else file.url

                        // An audio message with neither a local path nor a url throws here.
                        playAudioEvent.value = Event(path!!)

                        if (item is OutgoingAudioMessage) {
                            item.isPlaying = true
                        }

                        if (item is IncomingAudioMessage) {
                            item.isPlaying = true
                        }

                        updateMessage(item)

                        lastReadIndex = position
                    }
                }
            }

            override fun onCancelSendingClicked(position: Int) {
                with (chatViewModel) {

                    val item = messages[position]

                    if (item is OutgoingMessage) {
                        // localId keys sendingJobs, which onSendMessage fills, so the send in
                        // flight is cancelled before its row is removed.
                        val uuid = item.data.localId!!

                        sendingJobs[uuid]?.cancel()

                        // The row leaves messages, onMessagesChanged runs, then the whole list is
                        // re-posted through messagesEvent.
                        messages.removeAt(position)

                        onMessagesChanged()

                        messagesEvent.postValue(Event(messages))
                    }
                }
            }
        }

        // The second argument is the colour held in selectedMaxMessages.
        messagesAdapter = MessagesAdapter(chatAdapterPayloadListener, selectedMaxMessages)

        with(recyclerMessages) {
            setHasFixedSize(true)
            addItemDecoration(MessageItemDecoration(requireContext()))
            adapter = messagesAdapter
            layoutManager = LinearLayoutManager(activity)
            addOnScrollListener(scrollListener)
            // With change animations off, rows updated in place, such as play or sending state,
            // redraw without a cross-fade.
            if (itemAnimator is SimpleItemAnimator) {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }

        ItemTouchHelper(messageSwipeController).attachToRecyclerView(recyclerMessages)

        // When the list's bottom moves up, for example from 1800 px to 1100 px as the keyboard
        // opens, the view jumps to the last message.
        recyclerMessages.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // Posted so the scroll runs after the current layout pass.
                recyclerMessages.post {
                    scrollToBottom()
                }
            }
        }

        chatInputView.listener = object : ChatInputView.Listener {
            override fun onAudioPause() {
                stopAudioPlayback()
            }
            override fun onRecordStop() {
                chatViewModel.stopRecording()
                // The finished recording can now be played back or sent.
                chatViewModel.recordingStateEvent.value = Event(AudioState.Paused)
            }
            // Stops the recorder, resets the state to Idle and sends the file like any picked
            // attachment.
            override fun onRecordSend() {
                with(chatViewModel) {
                    stopRecording()
                    recordingStateEvent.value = Event(AudioState.Idle)
                    // The path comes from recordingSession; if it is null nothing is sent.
                    val uri = recordingSession.filePath?.let { Uri.fromFile(File(it)) }
                    if (uri != null) {
                        onFileSelectedFromPicker(uri)
                    }
                }
            }
            override fun onRecordDelete() {
                chatViewModel.discardRecording()
            }
            // Typing notices go out only while the fragment is resumed and a chat is current.
            override fun onTyping() {
                if (isResumed) {
                    with (chatViewModel) {
                        session.currentChat?.let { chat ->
                            viewModelScope.launch {
                                sendTyping(chat)
                            }
                        }
                    }
                }
            }
            override fun onAttachClicked() {
                // From API 33 no storage permission is requested; below that READ_EXTERNAL_STORAGE
                // must be granted before the file picker opens.
                val per =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        arrayOf<String>()
                    } else {
                        arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                    }

                // Each option in the sheet starts its picker and then dismisses the sheet.
                val sheetView: View = View.inflate(context, R.layout.image_picker_dialog_sheet, null)
                val bottomSheetDialog = BottomSheetDialog(requireContext())
                sheetView.findViewById<View>(R.id.action_pick_gallery).setOnClickListener {
                    // The photo picker needs no runtime permission, so it launches directly.
                    pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                    bottomSheetDialog.dismiss()
                }
                sheetView.findViewById<View>(R.id.action_pick_camera).setOnClickListener {
                    // The camera opens only after CAMERA is granted, in cameraPermissionLauncher.
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    bottomSheetDialog.dismiss()
                }
                sheetView.findViewById<View>(R.id.action_pick_image_file).setOnClickListener {
                    pickImageFromDocumentPicker()
                    bottomSheetDialog.dismiss()
                }
                sheetView.findViewById<View>(R.id.action_pick_attach_file).setOnClickListener {
                    // Goes through filePermissionsLauncher, whose callback opens the same image
                    // document picker.
                    filePermissionsLauncher.launch(per)
                    bottomSheetDialog.dismiss()
                }
                bottomSheetDialog.setContentView(sheetView)
                bottomSheetDialog.show()
            }
            override fun onImagePasted(contentUri: Uri) {
                hideKeyboard()
                chatViewModel.onFileSelectedFromPicker(contentUri)
            }
            override fun onTherapistClicked() {
                with (chatViewModel) {
                    session.currentChat?.let { chat ->
                        openTherapistProfile(
                            chat.therapistUuid,
                            chat.therapistName,
                            chat.therapistTitle,
                            chat.therapistRating,
                            chat.therapistAvatarUrl
                        )
                    }
                }
            }
            // Builds the message locally, shows it through updateMessage before sending, and keeps
            // the send job under localId so onCancelSendingClicked can cancel it.
            override fun onSendMessage(message: String) {
                with (chatViewModel) {

                    val chat = session.currentChat
                    val replyMessageBinding = replyMessage

                    if (chat != null) {
                        val reply = replyMessageBinding.value

                        val item = messageRepository.factory.createTextMessage(
                            message,
                            reply,
                            chat.uuid
                        )

                        updateMessage(item)

                        val job = viewModelScope.launch {
                            sendMessage(chat, item)
                        }

                        sendingJobs[item.data.localId!!] = job
                    }

                    // The reply preview is cleared whether or not a message was created.
                    replyMessageBinding.value = null
                }
            }
            // Unlike onRecordDelete, stops the recorder before discarding the file.
            override fun onRecordCancel() {
                with(chatViewModel) {
                    stopRecording()
                    discardRecording()
                }
            }
            // Plays the unsent recording through the same playAudioEvent used for chat audio.
            override fun onRecordPlay() {

                with (chatViewModel) {

                    val uri = recordingSession.filePath?.let { Uri.fromFile(File(it)) }

                    if (uri != null) {
                        playAudioEvent.value = Event(uri.path!!)
                    }
                }
            }
            override fun onAudioSeek(progress: Int) {
                val player = audioPlayer
                player.mediaPlayer?.let {
                    it.seekTo(progress)
                    player.position = progress
                }
            }
            override fun onRecordStart() {
                // Without RECORD_AUDIO the permission is requested first, and the launcher
                // callback starts recording once granted.
                if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                } else {
                    this@ChatFragment.startRecording()
                }
            }
        }

        val button = view.findViewById<Button>(R.id.button_profile_coupons_activate_now)
        // A click always calls bookSession; bookButtonTextEvent only changes the label between
        // book and cancel.
        button.setOnClickListener {
            chatViewModel.bookSession()
        }

        val button1 = view.findViewById<Button>(R.id.button_profile_recommendations_back_to_dashboard)
        // button1 also receives the labels set by the session active, paused and ended observers.
        button1.setOnClickListener {
            chatViewModel.startSession()
        }

        mainViewModel.callState.observe(viewLifecycleOwner) { event ->
            val state = event.content
            with (chatViewModel) {
                val ordinal = state.ordinal
                // Matches call states by enum ordinal 4, 5 or 6, so reordering that enum changes
                // which states clear the pending action's loading flag and republish the list.
                if (ordinal == 4 || ordinal == 5 || ordinal == 6) {
                    val pending = pendingActionMessage
                    if (pending != null) {
                        pending.isLoading = false
                        messagesEvent.value = Event(messages)
                        pendingActionMessage = null
                    }
                }
            }
        }

        // Event streams are unwrapped by handle into handler objects built with this fragment,
        // which reach back into its views and strings.
        chatViewModel.errorMessage.observe(viewLifecycleOwner) { it.handle(ErrorEventHandler(this)) }
        chatViewModel.infoEvent.observe(viewLifecycleOwner) { it.handle(InfoEventHandler(this)) }
        chatViewModel.navigateBackEvent.observe(viewLifecycleOwner) { it.handle(NavigateBackHandler(this)) }
        chatViewModel.fileExistsEvent.observe(viewLifecycleOwner) { it.handle(FileExistsHandler(this)) }
        chatViewModel.bookButtonVisible.observe(viewLifecycleOwner, Observer(BookButtonVisibilityObserver(button)))

        // distinctUntilChanged pushes the input mode only when it differs from the last one; a
        // null value throws.
        chatViewModel.inputMode.distinctUntilChanged().observe(viewLifecycleOwner) {
            chatInputView.inputMode = it!!
        }

        chatViewModel.messageCount.observe(viewLifecycleOwner) {
            chatInputView.setMessageCount(it!!)
        }

        val textSessionStatus = view.findViewById<TextView>(R.id.text_session_status)
        // button1 and textSessionStatus are shared by the active, paused and ended observers, so
        // whichever fires last sets their text.
        chatViewModel.sessionActive.observe(viewLifecycleOwner, Observer(SessionActiveObserver(button1, textSessionStatus, this)))
        chatViewModel.toolbarVisible.observe(viewLifecycleOwner, Observer(ChatHeaderObserver(view)))
        chatViewModel.sessionPaused.observe(viewLifecycleOwner, Observer(SessionPausedObserver(button1, textSessionStatus, this)))
        chatViewModel.sessionEnded.observe(viewLifecycleOwner, Observer(SessionEndedObserver(button1, textSessionStatus, this)))
        chatViewModel.scrollToEndEvent.observe(viewLifecycleOwner) { it.handle(RefreshChatCallback(this)) }
        chatViewModel.messagesList.observe(viewLifecycleOwner) { it.handle(MessagesDiffUpdater(this)) }
        chatViewModel.downloadFileEvent.observe(viewLifecycleOwner) { it.handle(DownloadFileHandler(this)) }
        chatViewModel.openFileEvent.observe(viewLifecycleOwner) { it.handle(OpenFileHandler(this)) }
        // loadingEvent carries Event<Boolean>, so ViewStateAction receives the Event itself and
        // passes SetViewVisibility to it.
        chatViewModel.loadingEvent.observe(viewLifecycleOwner, Observer(ViewStateAction(view)))
        chatViewModel.scrollToMessageEvent.observe(viewLifecycleOwner) { it.handle(ScrollToMessageHandler(this)) }
        chatViewModel.sessionRequestEvent.observe(viewLifecycleOwner) { it.handle(SessionRequestHandler(this)) }

        // Both status lines get the same text and colour; any other status leaves them as they
        // were.
        chatViewModel.opponentStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                TherapistStatus.ONLINE -> {
                    tvTherapistStatus.setTextColor(colorOnline)
                    tvTherapistStatus.setText(R.string.chat_status_online)
                    textStatusTop.setTextColor(colorOnline)
                    textStatusTop.setText(R.string.chat_status_online)
                }
                TherapistStatus.OFFLINE -> {
                    tvTherapistStatus.setTextColor(colorOffline)
                    tvTherapistStatus.setText(R.string.chat_status_offline)
                    textStatusTop.setTextColor(colorOffline)
                    textStatusTop.setText(R.string.chat_status_offline)
                }
                TherapistStatus.BUSY -> {
                    tvTherapistStatus.setTextColor(colorBusy)
                    tvTherapistStatus.setText(R.string.chat_status_busy)
                    textStatusTop.setTextColor(colorBusy)
                    textStatusTop.setText(R.string.chat_status_busy)
                }
                else -> {}
            }
        }

        val imageCall = view.findViewById<ImageView>(R.id.image_call)
        chatViewModel.shouldHaveCall.observe(viewLifecycleOwner, Observer(CallButtonObserver(view, this, imageCall)))
        chatViewModel.bookingEvent.observe(viewLifecycleOwner) { it.handle(BookingHandler(this)) }
        chatViewModel.profileEvent.observe(viewLifecycleOwner) { it.handle(ProfileHandler(this)) }

        val textBookSession = getString(R.string.chat_book_session)
        val textCancelBooking = getString(R.string.chat_cancel_booking)
        chatViewModel.bookButtonTextEvent.observe(viewLifecycleOwner) {
            it.handle(BookButtonTextHandler(this, button, textCancelBooking, textBookSession))
        }

        val textSessionTime = view.findViewById<TextView>(R.id.text_session_time)
        // Each timestamp event is handed to StartSessionCountdown, which works with this
        // fragment's countdown.
        chatViewModel.timestamp.observe(viewLifecycleOwner) { it.handle(StartSessionCountdown(this)) }
        chatViewModel.sessionTimerVisible.observe(viewLifecycleOwner, Observer(SessionTimerVisibilityObserver(textSessionTime)))

        imageCall.setOnClickListener {
            chatViewModel.startCall()
        }

        chatViewModel.scrollDateEvent.observe(viewLifecycleOwner) { it.handle(ScrollDateHandler(this)) }

        fabScrollDown.setOnClickListener {
            scrollToBottom()
        }

        chatViewModel.noticeEvent.observe(viewLifecycleOwner) { it.handle(NoticeHandler(this)) }
        chatViewModel.openImageEvent.observe(viewLifecycleOwner) { it.handle(OpenImageHandler(this)) }
        chatViewModel.openVideoEvent.observe(viewLifecycleOwner) { it.handle(OpenVideoHandler(this)) }
        chatViewModel.recordingStateEvent.observe(viewLifecycleOwner) { it.handle(RecordingStateHandler(this)) }
        chatViewModel.playAudioEvent.observe(viewLifecycleOwner) { it.handle(PlayAudioHandler(this)) }
        chatViewModel.pauseAudioEvent.observe(viewLifecycleOwner) { it.handle(PauseAudioHandler(this)) }
        chatViewModel.stopAudioEvent.observe(viewLifecycleOwner) { it.handle(StopAudioHandler(this)) }
        chatViewModel.recordingErrorEvent.observe(viewLifecycleOwner) { it.handle(RecordingErrorHandler(this)) }
        chatViewModel.recordingTooShortEvent.observe(viewLifecycleOwner) { it.handle(RecordingTooShortHandler(this)) }

        // Fills the preview by reply type: text replies show their text, media replies a fixed
        // label.
        chatViewModel.replyMessage.observe(viewLifecycleOwner) { reply ->
            if (reply != null) {
                textReplyAuthor.text = reply.author
                // Used as an expression without else, so every reply type must have a branch; a
                // new type needs one here.
                textReplyMessage.text = when (reply) {
                    is ImageReply -> getString(R.string.chat_reply_image)
                    is AudioReply -> getString(R.string.chat_reply_audio)
                    is TextReply -> reply.text
                    is VideoReply -> getString(R.string.chat_reply_video)
                }
                layoutReply.visibility = View.VISIBLE

                // Replies that are PreviewReply show previewUrl as a thumbnail; others hide the
                // image.
                if (reply is PreviewReply) {
                    imageReply.visibility = View.VISIBLE
                    Glide.with(requireContext())
                        .load(reply.previewUrl)
                        .into(imageReply)
                } else {
                    imageReply.visibility = View.GONE
                }

                // Focuses the input and asks for the keyboard so the reply can be typed at once.
                chatInputView.editTextInput.requestFocus()
                val inputMethodManager = chatInputView.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager?.showSoftInput(chatInputView.editTextInput, InputMethodManager.SHOW_IMPLICIT)
            } else {
                layoutReply.visibility = View.GONE
            }
        }

        chatViewModel.openLinkEvent.observe(viewLifecycleOwner) { it.handle(OpenLinkHandler(this)) }
        chatViewModel.highlightMessageEvent.observe(viewLifecycleOwner) { it.handle(HighlightMessageHandler(this)) }
        chatViewModel.scrollToPositionEvent.observe(viewLifecycleOwner) { it.handle(ScrollToPositionHandler(this)) }

        // Closing minimizes the coupon rather than removing it: the flag is saved through
        // couponRepository, stored back on the session and the UI switches to the minimized state.
        couponView.onClosed = {
            with (chatViewModel) {
                val store = session
                val coupon = store.activeCoupon
                if (coupon != null) {
                    coupon.isMinimized = true
                    couponRepository.save(coupon)
                    store.activeCoupon = coupon
                    couponUiState.value = CouponMinimized(coupon)
                }
            }
        }

        // Expiry drops the coupon from the session and switches to the no-coupon state.
        couponView.onExpired = {
            with (chatViewModel) {
                session.activeCoupon = null
                couponUiState.value = NoCoupon
            }
        }

        // Minimized shows only the toolbar chip and top status line, NoCoupon hides both coupon
        // views, expanded shows the full coupon with the lower status line.
        chatViewModel.couponUiState.observe(viewLifecycleOwner) { state ->
            if (state is CouponMinimized) {
                // The coupon is bound even when minimized, so the chip text stays current.
                showCoupon(state.coupon)
                layoutCoupon.visibility = View.GONE
                textCouponToolbar.visibility = View.VISIBLE
                textStatusTop.visibility = View.VISIBLE
            } else if (state == NoCoupon) {
                tvTherapistStatus.visibility = View.VISIBLE
                textStatusTop.visibility = View.GONE
                layoutCoupon.visibility = View.GONE
                textCouponToolbar.visibility = View.GONE
            } else if (state is CouponExpanded) {
                textStatusTop.visibility = View.GONE
                tvTherapistStatus.visibility = View.VISIBLE
                showCoupon(state.coupon)
                layoutCoupon.visibility = View.VISIBLE
                couponView.visibility = View.VISIBLE
                textCouponToolbar.visibility = View.GONE
            }
        }

        val textConnecting = getString(R.string.chat_connecting)
        val textReconnecting = getString(R.string.chat_connected)
        val textDisconnected = getString(R.string.chat_disconnected)
        // Although named after attachments, this stream carries the socket state, rendered by
        // SocketStateObserver with the three strings above.
        chatViewModel.attachedFileState.observe(viewLifecycleOwner) {
            it.handle(SocketStateObserver(this, textConnecting, textReconnecting, textDisconnected))
        }

        chatViewModel.chatSettings.observe(viewLifecycleOwner) {
            // Sets the input's maximum length from chatSettings; a null value throws.
            chatInputView.setMaxLength(it!!)
        }

        chatViewModel.unreadCount.observe(viewLifecycleOwner) { count ->
            val value = count!!
            // Counts above 0 appear on the menu badge; 0 or less hides it; null throws.
            if (value > 0) {
                unreadBadgeDrawable.number = count
                unreadBadgeDrawable.setVisible(true)
            } else {
                unreadBadgeDrawable.setVisible(false)
            }
        }

        // ViewVisibilityAction shows or hides the chat denial container inside this root view.
        chatViewModel.isBlockedEvent.observe(viewLifecycleOwner) { it.handle(ViewVisibilityAction(view)) }

        val textHeader = view.findViewById<TextView>(R.id.text_header)
        // textHeader is shared: one stream sets the next session date, the other its visibility.
        chatViewModel.nextSessionTime.observe(viewLifecycleOwner) { it.handle(ShowNextSessionDate(textHeader, this)) }
        chatViewModel.hasNextSession.observe(viewLifecycleOwner) { it.handle(SetTextVisibility(textHeader)) }
        chatViewModel.refreshEvent.observe(viewLifecycleOwner) { it.handle(FeedbackDialogFunction(this)) }
        chatViewModel.actionClickedEvent.observe(viewLifecycleOwner) { it.handle(ActionClickHandler(this)) }
        // A service the balance does not cover: its price opens the price dialog
        chatViewModel.audioProgress.observe(viewLifecycleOwner) { it.handle { price -> navigator.showPriceDialog(price) } }

        val typingView = view.findViewById<TypingView>(R.id.typing_view)
        // TypingIndicatorAction passes TypingVisibilityObserver to each typing event.
        chatViewModel.typing.observe(viewLifecycleOwner, Observer(TypingIndicatorAction(typingView)))

        val imageTherapist = view.findViewById<ImageView>(R.id.image_therapist)
        // ProfileBinder loads the round avatar and sets the name from each profile this stream
        // delivers.
        chatViewModel.paginationState.observe(viewLifecycleOwner, Observer(ProfileBinder(view, this, imageTherapist)))
    }

    /**
     * Pauses rather than releases, saving currentPosition as the player's position; when nothing
     * is playing only the progress updates are removed.
     */
    fun stopAudioPlayback() {
        val player = audioPlayer
        val mediaPlayer = player.mediaPlayer
        if (mediaPlayer != null && mediaPlayer.isPlaying) {
            player.mediaPlayer!!.pause()
            player.position = player.mediaPlayer!!.currentPosition
        }
        // 1845 is the message that refreshes the audio progress
        audioUiUpdateHandler.removeMessages(1845)
    }

    /**
     * Value 20 with DiscountType.PERCENT gives "20%" in the toolbar text, any other type just
     * "20"; the coupon card is bound too.
     */
    fun showCoupon(coupon: Coupon) {
        val value = coupon.value.toString()
        textCouponToolbar.text = String.format(
            holderCouponToolbarText,
            if (coupon.discountType == DiscountType.PERCENT) value + "%" else value
        )
        couponView.bind(coupon, true)
    }

    /**
     * Builds a shape whose four corners all measure dpToPx(radiusDp); used as the background of
     * the coupon chip and the date label.
     */
    fun createRoundedBackground(radiusDp: Int): MaterialShapeDrawable {
        val model = ShapeAppearanceModel().toBuilder().apply {
            setAllCornerSizes(dpToPx(radiusDp).toFloat())
        }.build()
        return MaterialShapeDrawable(model)
    }

    /**
     * Centres the message with this uuid and highlights it, or does nothing if it is not in the
     * adapter's items; it scrolls once with an estimated offset and again after layout with the
     * real row height.
     */
    fun scrollToMessage(uuid: String) {
        messagesAdapter.items.indexOfFirst { it !is DateHeader && uuid == it.data.uuid }.let { index ->
            if (index != -1) {

                recyclerMessages.stopScroll()

                val manager = recyclerMessages.layoutManager as LinearLayoutManager

                val itemView = recyclerMessages.findViewHolderForLayoutPosition(index)?.itemView

                val height = recyclerMessages.height
                // Offset that centres the row: a 1600 px list and a 200 px row give 800 - 100 =
                // 700; a row not laid out counts as 0 px, giving 800.
                var offset = height / 2 - (itemView?.height ?: 0) / 2

                // Skips the first jump only when the row is laid out with its bottom already at
                // that offset.
                if (itemView == null || itemView.bottom != offset) {
                    manager.scrollToPositionWithOffset(index, offset)
                }

                // After the layout pass the row exists, so the offset is recomputed from its real
                // height before the final scroll and the highlight.
                recyclerMessages.post {
                    manager.findViewByPosition(index)?.let { laidOut ->
                        offset = height / 2 - laidOut.height / 2
                    }
                    manager.scrollToPositionWithOffset(index, offset)
                    messagesAdapter.highlightMessage(uuid)
                }
            }
        }
    }

    fun pickImageFromDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, IMAGE_MIME_TYPES)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        documentPickerLauncher.launch(Intent.createChooser(intent, getString(R.string.pick_image_dialog_title)))
    }

    /**
     * Jumps without animation to the last item and resets the scroll delta, so movement is counted
     * from the bottom again.
     */
    fun scrollToBottom() {
        (recyclerMessages.layoutManager as LinearLayoutManager).scrollToPosition(messagesAdapter.itemCount - 1)
        scrollDeltaAccumulator.set(0)
    }

    fun showMessage(resId: Int) {
        showSnackbar(getString(resId))
    }

    /**
     * Runs only when no recording is active: sets state to Recording, names a new file in the
     * recordings directory, then configures and starts MediaRecorder.
     */
    fun startRecording() {
        with (chatViewModel) {

            if (!isRecording) {
                isRecording = true

                recordingStateEvent.value = Event(AudioState.Recording)

                with (recordingFiles) {
                    // A random UUID gives each recording its own file under
                    // storage.recordingsDir().
                    path = "${storage.recordingsDir()}/${UUID.randomUUID()}.mp3"
                }

                val outputPath = recordingSession.filePath!!

                // From API 31 MediaRecorder takes a Context; below that the no-argument
                // constructor is used.
                val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(
                    audioRecorder.context) else MediaRecorder()
                audioRecorder.recorder = recorder

                // Setter order follows MediaRecorder's state machine: source, then output format,
                // then output file and encoder, all before prepare.
                recorder.apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setOutputFile(outputPath)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    // 128 kbit/s AAC at 44.1 kHz in an MPEG-4 container.
                    setAudioEncodingBitRate(128000)
                    setAudioSamplingRate(44100)

                    // Only IOException is caught; on it the recorder is released, isRecording is
                    // reset so another attempt can start, and the state returns to Idle.
                    try {
                        prepare()
                        start()
                    } catch (e: IOException) {
                        release()
                        isRecording = false
                        recordingStateEvent.value = Event(AudioState.Idle)
                    }
                }
            }
        }
    }

    private class TextClearAction(
        private val textView: TextView,
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(SetTextVisibility(textView = textView))
        }
    }

    private class MessageHighlightBinder(
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event<LocalDateTime>) -> Unit {

        override fun invoke(event: Event<LocalDateTime>) {
            event.post(ShowNextSessionDate(
                textView = textView,
                fragment = fragment
            ))
        }
    }

    private class TextViewStateAction(
        private val textView: TextView,
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(TextVisibilityObserver(textView))
        }

    }

    private class TypingIndicatorAction(
        private val typingView: TypingView
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(TypingVisibilityObserver(typingView))
        }
    }

    /**
     * Returns the owner's default CreationExtras when it supplies a default factory, otherwise
     * CreationExtras.Empty; the owner is resolved from the Lazy on each call.
     */
    private class DefaultCreationExtrasGetter(
        private val lazyOwner: Lazy<ViewModelStoreOwner>,
    ) : Function0<CreationExtras>  {

        override fun invoke(): CreationExtras {
            return lazyOwner.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            }
        }

    }

    /**
     * Resolves the lazy owner and returns its ViewModelStore.
     */
    private class LazyOwnerViewModelStoreProvider(
        private val lazyOwner: Lazy<ViewModelStoreOwner>,
    ) : Function0<ViewModelStore> {

        override fun invoke(): ViewModelStore {
            return lazyOwner.value.viewModelStore
        }

    }

    /**
     * Activity-scoped extras; requireActivity throws if the fragment is not attached.
     */
    private class ActivityCreationExtrasProvider(
        private val fragment: Fragment,
    ) : Function0<CreationExtras>  {

        override fun invoke(): CreationExtras {
            return fragment.requireActivity().defaultViewModelCreationExtras
        }

    }

    private class ViewModelStoreOwnerAdapter(
        private val provider: FragmentProvider,
    ) : Function0<ViewModelStoreOwner>  {

        override fun invoke(): ViewModelStoreOwner {
            return provider.invoke()
        }

    }

    /**
     * Returns the activity's default factory; requireActivity throws when detached.
     */
    private class ActivityViewModelFactoryProvider(
        private val fragment: Fragment,
    ) : Function0<ViewModelProvider.Factory>  {

        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }

    }

    private class FragmentProvider(
        private val fragment: Fragment,
    ) : Function0<Fragment> {

        override fun invoke(): Fragment {
            return fragment
        }

    }

    /**
     * Returns the activity's ViewModelStore, so models from it are shared across the activity's
     * fragments.
     */
    private class ActivityViewModelStoreProvider(
        private val fragment: Fragment,
    ) : Function0<ViewModelStore> {

        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }

    }

    private class ViewStateAction(
        private val view: View,
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(SetViewVisibility(view))
        }

    }

    private class ButtonVisibilityBinder(
        private val button: Button,
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(ButtonVisibilityAction(button = button))
        }

    }

    /**
     * Handles results posted under this fragment's key: reads the Session stored as KEY_SESSION
     * and, when observeChatUseCase has a current chat, passes both to onSessionClosed; other keys
     * are ignored.
     */
    private class SessionResultListener(
        private val key: String,
        private val fragment: ChatFragment,
    ) : Function2<String, Bundle, Unit> {

        override fun invoke(requestKey: String, bundle: Bundle) {
            if (requestKey == key) {
                // The cast throws when the bundle lacks KEY_SESSION or holds another type.
                val selectedSession = bundle.getSerializable("KEY_SESSION") as Session
                selectedSession.let { session ->
                    with(fragment.chatViewModel) {
                        fragment.chatViewModel.observeChatUseCase.currentChat?.let {
                            onSessionClosed(session = session, chat = it)
                        }
                    }
                }
            }
        }

    }

    /**
     * Loads the avatar with a circle crop only when a url exists, otherwise keeping the previous
     * image; the name is set every time.
     */
    private class ProfileBinder(
        private val view: View,
        private val fragment: ChatFragment,
        private val imageView: ImageView
    ) : (OpponentProfile) -> Unit {

        override fun invoke(profile: OpponentProfile) {
            profile.imageProfileUrl?.let {
                Glide.with(fragment.requireContext())
                    .load(it)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView)
            }
            view.findViewById<TextView>(R.id.therapistName).text = profile.name
        }

    }

    private class ContainerVisibilityBinder(
        private val view: View,
    ) : (Event<Boolean>) -> Unit {

        override fun invoke(event: Event<Boolean>) {
            event.post(ViewVisibilityAction(view = view))
        }

    }

    private class TimerLabelUpdater(
        private val fragment: ChatFragment,
        private val textView: TextView,
        private val button: Button,
    ) : Function1<LocalDateTime?, Unit> {

        /**
         * time!! throws on null; the input view's timer receives the raw milliseconds left.
         */
        override fun invoke(time: LocalDateTime?) {
            // Milliseconds left until the given time
            val sessionTimeLeft =
                time!!.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - Date().time
            fragment.chatInputView.setTimer(millis = sessionTimeLeft)
            // toMinutes truncates: 630000 ms, ten and a half minutes, gives 10, and anything under
            // a minute gives 0.
            val timeLeftInMinutes = TimeUnit.MILLISECONDS.toMinutes(sessionTimeLeft).toInt()
            textView.text = fragment.getString(R.string.res_time_left, fragment.resources.getQuantityString(R.plurals.res_mins, timeLeftInMinutes, timeLeftInMinutes))
            button.text = fragment.getString(R.string.res_btn_renew)
        }

    }

    private class StatusTextBinder(
        private val button: Button,
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event<Unit>) -> Unit {

        override fun invoke(event: Event<Unit>) {
            event.post(ErrorTextAction(
                actionButton = button,
                statusView = textView,
                fragment = fragment
            ))
        }

    }


    private class ButtonTextBinder(
        private val button: Button,
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event<Unit>) -> Unit {

        override fun invoke(event: Event<Unit>) {
            event.post(BindPromptLabels(
                actionButton = button,
                statusText = textView,
                fragment = fragment
            ))
        }

    }

    /**
     * After a 1000 ms delay it clears the row's background to transparent and resets the adapter's
     * selectedMessageId.
     */
    class HighlightResetCoroutine(
        private val view: View,
        private val fragment: ChatFragment,
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            delay(1000)
            view.setBackgroundColor(Color.TRANSPARENT)
            fragment.messagesAdapter.selectedMessageId = null
        }

    }

    private class ImageMutedVisibilityAction(
        private val imageView: ImageView
    ) : (Boolean?) -> Unit {

        override fun invoke(isVisible: Boolean?) {
            // A null value throws.
            imageView.visibility = when (isVisible!!) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

    }

    /**
     * Wraps a function as an Observer; equals and hashCode use the wrapped function, so two
     * adapters around the same function compare equal.
     */
    private class FunctionObserverAdapter(
        private val function: (Any?) -> Unit
    ) : Observer<Any?>, FunctionAdapter {

        override fun onChanged(value: Any?) = function(value as Any?)

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> &&
                    other is FunctionAdapter &&
                    function == other.functionDelegate
        }

        override fun hashCode(): Int = function.hashCode()

        override fun getFunctionDelegate(): Function<*> = function

    }

    companion object Factory {
        /**
         * Pattern of day.month.two-digit year, then 12-hour time with an AM or PM marker.
         */
        val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yy' 'hh:mm a")
        val IMAGE_MIME_TYPES = arrayOf("image/*")

        /**
         * Sets both arguments the fragment reads: ARG_CHAT_UUID in onStart and ARG_FROM_DREAM in
         * onCreate.
         */
        fun createInstance(chatUuid: String, fromDream: Boolean) = ChatFragment().apply {
            arguments = bundleOf("ARG_CHAT_UUID" to chatUuid, "ARG_FROM_DREAM" to fromDream)
        }
    }

    // The names the chat helpers read: the date formatter and the line that shows the socket
    // state
    val chatDateFormatter: ChatHelper
        get() = chatHelper

    val textSocketState: TextView
        get() = textStatusTop

    // The recording's playback bar sits in the input view
    val playbackController: ChatInputView
        get() = chatInputView

    // The names the chat's listeners and timer use: the highlight colour of a found message, the
    // session countdown's format and the launcher that asks for the media permissions
    val bubbleColor: Int
        get() = selectedMaxMessages

    /**
     * Reads the raw format string on each access.
     */
    val sessionTimerHolder: String
        get() = getString(R.string.res_time_left)

    val mediaPermissionLauncher
        get() = filePermissionsLauncher

    fun showToast(resId: Int) = Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()

    /**
     * Shows a snackbar through showMessage, not a toast.
     */
    fun showError(resId: Int) = showMessage(resId)
}

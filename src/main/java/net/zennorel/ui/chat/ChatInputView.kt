/*
 * Provides the chat screen's bottom input bar: a text field with a send button, an attachment
 * button and voice-recording controls, which report user actions to an InputListener instead of
 * acting on them. Text changes drive what is shown. afterTextChanged and the inputMode setter
 * choose, by mode and by whether the text is blank, between the send button, the remaining-message
 * count, the over-length counter and the countdown. onTextChanged limits typing notices through a
 * main-thread handler, and SendTimer writes a timed mode's countdown into the timer text.
 * Recording state is set from outside through finishRecording, resetAudioPlayback and
 * setSliderValue. Listener maps the InputListener calls onto the screen's own method names.
 */
package net.zennorel.ui.chat

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import chat.InputMode
import androidx.core.content.ContextCompat
import net.zennorel.R
import net.zennorel.ui.view.ImageInputEditText

/**
 * Acts as its own TextWatcher and click listener, so a single onClick handles every button by
 * telling them apart by view id.
 */
class ChatInputView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), TextWatcher,
    View.OnClickListener {

    companion object {
        const val DEFAULT_MODE_FLAG = 0

        // Blank means empty or made only of characters up to and including a space.
        @JvmStatic
        fun isBlank(text: String?): Boolean {
            if (TextUtils.isEmpty(text)) return true
            return text!!.trim { it <= ' ' }.isEmpty()
        }
    }

    /**
     * Every user action leaves the view only through these calls; with no listener set, pressing
     * send still clears a non-blank field but delivers nothing.
     */
    interface InputListener {
        fun sendMessage(content: String)
        fun onTypingStarted()
        fun openAttachments()
        fun onSendTimerFinished()
        fun onImageSelected(uri: Uri)
        fun startRecording()
        fun stopRecording()
        fun startPlayback()
        fun pausePlayback()
        fun removeAudio()
        fun sendAudio()
        fun cancelRecording()
        fun onMessageCountChanged(countRemaining: Int)
    }

    /**
     * Counts down in one-second ticks and writes the remaining time into the owning view's timer
     * text; for example, 90,500 ms left is shown as 90 seconds, "01:30".
     */
    class SendTimer(millis: Long, private val chatInput: ChatInputView) : CountDownTimer(millis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            chatInput.textSendTimer.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
        }

        /**
         * Reports the end of the wait to the listener, if one is set.
         */
        override fun onFinish() {
            chatInput.sendTimer!!.cancel()
            chatInput.listener?.onSendTimerFinished()
        }
    }

    /**
     * True while playback runs: each play press flips it, and resetAudioPlayback clears it.
     */
    private var isRecording = false
    /**
     * Set on the first play press; resetAudioPlayback acts only while it is true.
     */
    var hasRecordedAudio = false
    /**
     * Length of the last finished recording, measured from the chronometer in finishRecording.
     */
    private var recordedDurationMs = 0L

    internal var listener: InputListener? = null
    private var sendTimer: SendTimer? = null
    /**
     * Zero means no length limit in updateSendState.
     */
    private var maxLength = 0
    /**
     * Main-thread handler that runs the delayed typing reset.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Allows the next keystroke to report typing again.
    private val typingTimeoutTask = Runnable {
        shouldNotifyTyping = true
    }

    /**
     * Gates onTextChanged: it is false during a typing notice's 5-second window and while the
     * field is cleared after sending.
     */
    private var shouldNotifyTyping = true
    var inputMode = InputMode.UNLIMITED
        set(mode) {
            field = mode
            visibility = if (mode == InputMode.CLOSED) GONE else VISIBLE
            when (inputMode) {
                InputMode.UNLIMITED -> {
                    textSendTimer.visibility = GONE
                    textMsgCount.visibility = GONE
                    // Blank text hides send; otherwise updateSendState chooses between send and
                    // the over-length counter.
                    if (isBlank(editTextInput.text?.toString())) {
                        btnSend.visibility = GONE
                        textMaxLength.visibility = GONE
                    } else updateSendState()
                    sendTimer?.cancel()
                }

                InputMode.LIMITED -> {
                    textSendTimer.visibility = GONE
                    if (isBlank(editTextInput.text?.toString())) {
                        // The remaining-count label appears only while there is no draft text.
                        textMsgCount.visibility = VISIBLE
                    } else updateSendState()
                    sendTimer?.cancel()
                }

                InputMode.TIMED -> {
                    textSendTimer.visibility = VISIBLE
                    textMsgCount.visibility = GONE
                    btnSend.visibility = GONE
                    textMaxLength.visibility = GONE
                }

                InputMode.CLOSED -> {
                    sendTimer?.cancel()
                }
            }
        }

    /**
     * The timer text uses the active color while the field is blank and the dimmer color once text
     * is entered.
     */
    private val sendTimerActiveColor = ContextCompat.getColor(context, R.color.text_subtle)
    private val sendTimerInactiveColor = ContextCompat.getColor(context, R.color.text_hint)
    /**
     * setMessageCount switches the count to the low color at one or fewer remaining.
     */
    private val msgCountHighColor = ContextCompat.getColor(context, R.color.text_hint)
    private val msgCountLowColor = ContextCompat.getColor(context, R.color.buysell_ask)

    lateinit var editTextInput: ImageInputEditText
    private lateinit var btnSend: ImageView
    private lateinit var textMsgCount: TextView
    private lateinit var textSendTimer: TextView
    private lateinit var attachmentContainer: ViewGroup
    lateinit var buttonRecordAudio: View
    lateinit var buttonStop: View
    lateinit var recordTimer: Chronometer
    lateinit var audioSeekbar: AppCompatSeekBar
    lateinit var buttonPlay: ImageView
    lateinit var buttonRemove: View
    lateinit var buttonSendAudio: View
    lateinit var buttonCancelRecord: View
    lateinit var textDuration: TextView
    private lateinit var textMaxLength: TextView

    init {
        val inflater = LayoutInflater.from(context)
        // Inflating with this view as the root attaches the layout's children here, so every
        // following lookup finds them inside this bar.
        val view = inflater.inflate(R.layout.bottom_messaging_container, this)
        editTextInput = view.findViewById(R.id.chat_edit_input)
        btnSend = view.findViewById(R.id.send_button)
        textMsgCount = view.findViewById(R.id.msg_count_text_view)
        textSendTimer = view.findViewById(R.id.timer_text_view)
        attachmentContainer = view.findViewById(R.id.chat_input_view)
        buttonRecordAudio = view.findViewById(R.id.btnVoiceRecord)
        buttonStop = view.findViewById(R.id.btnStopRecord)
        recordTimer = view.findViewById(R.id.chronoTimer)
        audioSeekbar = view.findViewById(R.id.audioSeekbar)
        buttonPlay = view.findViewById(R.id.btnPlay)
        buttonRemove = view.findViewById(R.id.btnRemove)
        // The send-audio button has the id btnSend, which is separate from the text send_button;
        // onClick tells them apart by id.
        buttonSendAudio = view.findViewById(R.id.btnSend)
        buttonCancelRecord = view.findViewById(R.id.btnCancelRecord)
        textDuration = view.findViewById(R.id.textDuration)
        textMaxLength = view.findViewById(R.id.textMaxLength)
        // Content that the keyboard commits to the edit text is passed on as its URI.
        editTextInput.setKeyBoardInputCallbackListener { inputContentInfo, _, _ ->
            listener?.onImageSelected(inputContentInfo.contentUri)
        }

        audioSeekbar.apply {
            // The seek bar starts disabled, and resetAudioPlayback disables it again.
            isEnabled = false
            setOnSeekBarChangeListener(ChatInputSeekListener(this@ChatInputView))
        }

        btnSend.setOnClickListener(this)
        shouldNotifyTyping = true
        editTextInput.addTextChangedListener(this)
        view.findViewById<View>(R.id.attachButton).setOnClickListener(this)
        buttonRecordAudio.setOnClickListener(this)
        buttonStop.setOnClickListener(this)
        buttonPlay.setOnClickListener(this)
        buttonRemove.setOnClickListener(this)
        buttonSendAudio.setOnClickListener(this)
        buttonCancelRecord.setOnClickListener(this)
    }

    /**
     * Runs after every edit, including the clearing after a send, and applies the blank or
     * non-blank layout for the current mode.
     */
    override fun afterTextChanged(editable: Editable) {
        if (isBlank(editable.toString())) {
            textMaxLength.visibility = GONE
            when (inputMode) {
                InputMode.UNLIMITED -> {
                    btnSend.visibility = GONE
                }

                InputMode.LIMITED -> {
                    btnSend.visibility = GONE
                    textMsgCount.visibility = VISIBLE
                }

                // In TIMED mode the send button stays hidden and only the timer's color changes.
                InputMode.TIMED -> textSendTimer.setTextColor(sendTimerActiveColor)
                else -> {}
            }
        } else {
            when (inputMode) {
                InputMode.UNLIMITED -> updateSendState()
                InputMode.LIMITED -> {
                    updateSendState()
                    textMsgCount.visibility = GONE
                }

                InputMode.TIMED -> textSendTimer.setTextColor(sendTimerInactiveColor)
                else -> {}
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    /**
     * Shows send unless a limit is set and exceeded; for example, maxLength 500 with 512
     * characters hides send and shows "512" in the counter.
     */
    private fun updateSendState() {
        val length = editTextInput.text.toString().length
        if (maxLength != 0 && length > maxLength) {
            btnSend.visibility = GONE
            textMaxLength.text = length.toString()
            textMaxLength.visibility = VISIBLE
        } else {
            btnSend.visibility = VISIBLE
            textMaxLength.visibility = GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.send_button -> {
                // Text made only of whitespace is neither sent nor cleared.
                if (editTextInput.text != null && editTextInput.text.toString() != "") {
                    val inputText = editTextInput.text.toString()
                    if (inputText.trim { it <= ' ' }.isNotEmpty()) {
                        listener?.sendMessage(inputText)
                        // setText fires onTextChanged, so the flag is lowered around it to keep
                        // the clearing from reporting typing; it is raised afterwards so the next
                        // keystroke reports at once.
                        shouldNotifyTyping = false
                        editTextInput.setText("")
                        shouldNotifyTyping = true
                    }
                }
            }

            R.id.attachButton -> listener?.openAttachments()
            R.id.btnVoiceRecord -> listener?.startRecording()
            R.id.btnStopRecord -> listener?.stopRecording()
            R.id.btnPlay -> {
                // Without a listener the press changes nothing, not even the icon.
                listener?.let { currentListener ->
                    isRecording = !isRecording
                    if (isRecording) {
                        currentListener.startPlayback()
                        hasRecordedAudio = true
                    } else {
                        currentListener.pausePlayback()
                    }
                    buttonPlay.setImageResource(if (isRecording) R.drawable.baseline_pause_circle_outline_24 else R.drawable.baseline_play_circle_outline_24)
                }
            }

            R.id.btnRemove -> listener?.removeAudio()
            R.id.btnSend -> listener?.sendAudio()
            R.id.btnCancelRecord -> listener?.cancelRecording()
        }
    }

    override fun onDetachedFromWindow() {
        // Removes pending work so that neither the typing reset nor countdown ticks run on a
        // detached view.
        handler.removeCallbacks(typingTimeoutTask)
        sendTimer?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Reports typing at most once per 5-second window: the flag drops here, and
        // typingTimeoutTask raises it after 5000 ms.
        if (shouldNotifyTyping) {
            shouldNotifyTyping = false
            listener?.onTypingStarted()
            handler.postDelayed(typingTimeoutTask, 5000)
        }
    }

    /**
     * Called when recording stops: it swaps the recorder controls for the playback controls and
     * stores the duration.
     */
    fun finishRecording() {
        buttonStop.visibility = GONE
        recordTimer.stop()
        recordTimer.visibility = GONE

        // The chronometer base is the elapsedRealtime value at which counting started, so the
        // difference is the recording length; for example, 75,400 ms is shown as "01:15".
        val elapsedMillis = SystemClock.elapsedRealtime() - recordTimer.base
        recordedDurationMs = elapsedMillis
        textDuration.text = recordDuration
        textDuration.visibility = VISIBLE

        buttonSendAudio.visibility = VISIBLE
        buttonPlay.visibility = VISIBLE
        buttonRemove.visibility = VISIBLE
        audioSeekbar.visibility = VISIBLE

        buttonCancelRecord.visibility = GONE
    }

    /**
     * Returns playback to its start: position 0, the play icon and the full recording length in
     * the label.
     */
    fun resetAudioPlayback() {
        if (hasRecordedAudio) {
            hasRecordedAudio = false
            isRecording = false
            audioSeekbar.progress = 0
            audioSeekbar.isEnabled = false
            buttonPlay.setImageResource(R.drawable.baseline_play_circle_outline_24)
            textDuration.text = recordDuration
        }
    }

    /**
     * Formats whole seconds as MM:SS or H:MM:SS and drops any fraction.
     */
    private val recordDuration: String
        get() = DateUtils.formatElapsedTime(recordedDurationMs / 1000)

    fun setListener(listener: InputListener?) {
        this.listener = listener
    }

    fun setMaxLength(length: Int) {
        maxLength = length
    }

    fun setMessageCount(count: Int) {
        textMsgCount.text = context.getString(R.string.msg_count, count)
        // A count above one uses the normal hint color; one or less switches to the low color.
        textMsgCount.setTextColor(if (count > 1) msgCountHighColor else msgCountLowColor)
    }

    fun setTimer(millis: Long) {
        // Any running countdown is cancelled first, so only one timer writes to the label.
        sendTimer?.cancel()
        sendTimer = SendTimer(millis, this).also { it.start() }
    }

    /**
     * Moves the recording's seek bar to [value].
     */
    fun setSliderValue(value: Float) {
        // Any fraction is dropped when the value becomes the bar's integer progress.
        audioSeekbar.progress = value.toInt()
    }

    /**
     * The voice recording controls, shown while a recording is made or played back.
     */
    val layoutAudioInput: View
        get() = findViewById(R.id.layout_audio_input)

    /**
     * The input bar's events under the names the chat screen handles them by.
     */
    interface Listener : InputListener {
        fun onAudioPause()
        fun onRecordStop()
        fun onRecordSend()
        fun onRecordDelete()
        fun onTyping()
        fun onAttachClicked()
        fun onImagePasted(contentUri: Uri)
        fun onTherapistClicked()
        fun onSendMessage(message: String)
        fun onRecordCancel()
        fun onRecordPlay()
        fun onAudioSeek(progress: Int)
        fun onRecordStart()

        // Each InputListener call forwards to its on* counterpart, so an implementer supplies only
        // the on* methods.
        override fun sendMessage(content: String) = onSendMessage(content)
        override fun onTypingStarted() = onTyping()
        override fun openAttachments() = onAttachClicked()
        // The send timer running out needs nothing from the screen.
        override fun onSendTimerFinished() {}
        override fun onImageSelected(uri: Uri) = onImagePasted(uri)
        override fun startRecording() = onRecordStart()
        override fun stopRecording() = onRecordStop()
        override fun startPlayback() = onRecordPlay()
        override fun pausePlayback() = onAudioPause()
        override fun removeAudio() = onRecordDelete()
        override fun sendAudio() = onRecordSend()
        override fun cancelRecording() = onRecordCancel()
        // Reported by the recording's seek bar (ChatInputSeekListener)
        override fun onMessageCountChanged(countRemaining: Int) = onAudioSeek(countRemaining)
    }
}

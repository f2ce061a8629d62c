/*
 * An EditText limited to numeric input and CODE_LENGTH characters. Its watcher reports every
 * change to one CodeListener, and reports the full code whenever that length is reached.
 */
package net.zennorel.ui.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The SMS code field: four digits typed on the keyboard; the fourth one hands the code on.
 */
class ConfirmSmsView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface CodeListener {
        fun onCodeEntered(code: String)
        fun onCodeChanged(code: String?)
    }

    private var listener: CodeListener? = null

    /**
     * Reads as an empty string when text is null. Setting it goes through setText, so the watcher
     * fires, and a four-digit value calls onCodeEntered.
     */
    var pinCode: String
        get() = text?.toString().orEmpty()
        set(value) = setText(value)

    val pinText: Editable
        get() = text!!

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Longer input, such as a pasted code, is cut to four characters before the watcher sees
        // it.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString()
                listener?.onCodeChanged(code)
                // Fires each time the text reaches four characters, so deleting and retyping a
                // digit reports the code again.
                if (code != null && code.length == CODE_LENGTH) listener?.onCodeEntered(code)
            }
        })
    }

    fun setListener(listener: CodeListener) {
        this.listener = listener
    }

    /** Clears an error shown on the field, back to the look of an empty code. */
    fun resetState() {
        error = null
    }

    companion object {
        const val CODE_LENGTH = 4
    }
}

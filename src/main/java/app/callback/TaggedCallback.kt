package app.callback

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

class TaggedCallback (val kind: Int,val callback: (Any?)-> Unit): MaterialPickerOnPositiveButtonClickListener<Any?> {
    // kind only tells which caller created this listener; every kind forwards the selection
    override fun onPositiveButtonClick(item: Any?) {
        when(kind) {
            // Kind 0 and every other value, including unknown ones, reach the same callback.
            0 -> callback(item)
            else -> callback(item)
        }
    }
}

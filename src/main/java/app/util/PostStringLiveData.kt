/*
 * Wraps the text in an Event and posts it, so observers see it on the main thread and act on it
 * once.
 */
package app.util

import androidx.lifecycle.MutableLiveData

/**
 * Posts [text] as a one-shot event, from any thread.
 */
fun postStringLiveData(text: String, liveData: MutableLiveData<Event<String>>) {
    liveData.postValue(Event(text))
}

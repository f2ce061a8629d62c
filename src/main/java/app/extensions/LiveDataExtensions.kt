package app.extensions

import androidx.lifecycle.MutableLiveData
import app.util.Event

/**
 * Posts the value wrapped as a one-shot event.
 */
fun <T> MutableLiveData<Event<T>>.postValue(content: T) = postValue(Event(content))

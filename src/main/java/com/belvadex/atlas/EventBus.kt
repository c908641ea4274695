package com.belvadex.atlas

import android.os.Handler
import android.os.Looper

/**
 * The app's event bus: listeners subscribe by event class and get events on the main thread.
 */
class EventBus private constructor() {
    private val listeners = LinkedHashMap<Int, Pair<Class<*>, (Any) -> Unit>>()
    /** The last event posted of each class, handed to sticky subscribers. */
    val lastEvents = HashMap<Class<*>, Any>()
    private var nextId = 0

    inline fun <reified E : Any> subscribe(noinline listener: (E) -> Unit): Int = subscribe(E::class.java, listener)

    /** Subscribes and at once hands the listener the last event of its class posted before. */
    inline fun <reified E : Any> subscribeSticky(noinline listener: (E) -> Unit): Int {
        (lastEvents[E::class.java] as? E)?.let(listener)
        return subscribe(E::class.java, listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <E> subscribe(eventClass: Class<E>, listener: (E) -> Unit): Int {
        listeners[++nextId] = eventClass to (listener as (Any) -> Unit)
        return nextId
    }

    /** Unsubscribes; -1 or an unknown id is ignored. */
    fun unsubscribe(id: Int) {
        listeners.remove(id)
    }

    fun post(event: Any) {
        Handler(Looper.getMainLooper()).post {
            lastEvents[event.javaClass] = event
            listeners.values.filter { it.first.isInstance(event) }.forEach { it.second(event) }
        }
    }

    companion object {
        val instance = EventBus()
    }
}

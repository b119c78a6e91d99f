/*
 * Forwards one onEmptyEvent to every registered listener, in registration order; a listener added
 * twice runs twice.
 */
package ru.valretix.prikaz.listeners

class CompositeEmptyListeners : OnEmptyListener {

    private val list : MutableList<OnEmptyListener> = mutableListOf()

    fun registerListener(listener: OnEmptyListener) {
        list.add(listener)
    }

    override fun onEmptyEvent() {
        for (listener in list) {
            listener.onEmptyEvent()
        }
    }
}

/*
 * No-argument callback; CompositeEmptyListeners fans one call out to many.
 */
package ru.valretix.prikaz.listeners

interface OnEmptyListener {
    fun onEmptyEvent()
}

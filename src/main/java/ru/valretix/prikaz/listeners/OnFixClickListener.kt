/*
 * Callback receiving a ContentClass item together with a Boolean isFix flag.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.ContentClass

interface OnFixClickListener
{
    fun onFixItemClick(isFix: Boolean, item: ContentClass)
}

/*
 * Callback interface that receives a ContentClass item through onItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.ContentClass

interface OnContentClickListener
{
    fun onItemClick(item: ContentClass)
}

/*
 * Callback interface that receives a DocClass item through onDocClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.DocClass

interface OnDocClickListener
{
    fun onDocClick(item: DocClass)
}

/*
 * Callback interface that receives a SearchClass item through onItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.SearchClass

interface OnSearchClickListeners
{
    fun onItemClick(item: SearchClass)
}

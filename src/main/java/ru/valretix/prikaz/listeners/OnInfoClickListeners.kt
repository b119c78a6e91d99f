/*
 * Callback interface that receives a SignClass item through onInfoItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.SignClass

interface OnInfoClickListeners
{
    fun onInfoItemClick(item: SignClass)
}

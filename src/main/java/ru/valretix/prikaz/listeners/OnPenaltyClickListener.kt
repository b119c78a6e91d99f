/*
 * Callback interface that receives a PenaltyClass item through onItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.PenaltyClass

interface OnPenaltyClickListener
{
    fun onItemClick(item: PenaltyClass)
}

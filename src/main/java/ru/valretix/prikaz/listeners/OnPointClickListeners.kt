/*
 * Callback interface that receives a PointClass item through onItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.PointClass

interface OnPointClickListeners
{
    fun onItemClick(item: PointClass)
}

/*
 * Callback receiving a PointClass item together with a Boolean favorite flag.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.PointClass

interface OnStarClickListeners
{
    fun onStarItemClick(isFavorite: Boolean, item: PointClass)
}

/*
 * Callback receiving a PenaltyClass item together with a Boolean favorite flag.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.PenaltyClass

interface OnPenaltyFavoriteClickListener
{
    fun onStarItemClick(isFavorite: Boolean, item: PenaltyClass)
}

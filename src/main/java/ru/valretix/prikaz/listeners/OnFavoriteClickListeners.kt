/*
 * Callback receiving a SignClass item together with a Boolean favorite flag.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.SignClass

interface OnFavoriteClickListeners
{
    fun onFavoriteClick(isFavorite: Boolean, item: SignClass)
}

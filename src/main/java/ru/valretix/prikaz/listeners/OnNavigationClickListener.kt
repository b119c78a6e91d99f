/*
 * Callback interface that receives a NavigationClass item through onItemClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.NavigationClass

interface OnNavigationClickListener
{
    fun onItemClick(item: NavigationClass)
}

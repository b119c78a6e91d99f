/*
 * Callback interface that receives an AppClass item through onAppClick.
 */
package ru.valretix.prikaz.listeners

import ru.valretix.prikaz.classes.AppClass

interface OnAppClickListeners
{
    fun onAppClick(item: AppClass)
}

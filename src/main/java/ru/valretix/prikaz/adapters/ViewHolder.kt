/*
 * Holds the views of a navigation row: a text, a line view, an image and a second text, each found
 * once and required by !! to exist. bind makes a tap on the row report its NavigationClass item to
 * the listener.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.NavigationClass
import ru.valretix.prikaz.listeners.OnNavigationClickListener

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val itemText = view.findViewById<TextView>(R.id.navigationItemText)!!
    val lineItem = view.findViewById<TextView>(R.id.lineItem)!!
    val itemImage = view.findViewById<ImageView>(R.id.navigationImage)!!
    val adsItem = view.findViewById<TextView>(R.id.adsItemText)!!
    /**
     * Replaces any earlier click handler on the row, so after reuse a tap reports only the newly
     * bound item.
     */
    fun bind(item: NavigationClass, listener: OnNavigationClickListener){
        itemView.apply{
            setOnClickListener{
                listener.onItemClick(item)
            }
        }
    }
}

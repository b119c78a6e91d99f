/*
 * Holds the two text views of an advanced_item row and attaches the row's click handler for
 * SignContentAdapter.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.listeners.OnContentClickListener

class SignViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val itemHeadText = view.findViewById<TextView>(R.id.headAdvancedTextView)!!
    val itemNameText = view.findViewById<TextView>(R.id.nameAdvancedTextView)!!
    /**
     * Replaces any earlier click handler, so the whole row reports only the item last bound to it.
     */
    fun bind(item: ContentClass, listener: OnContentClickListener){
        itemView.apply{
            setOnClickListener{
                listener.onItemClick(item)
            }
        }
    }
}

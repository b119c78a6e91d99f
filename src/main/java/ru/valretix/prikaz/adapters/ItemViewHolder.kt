/*
 * Holds the name label, line view and image of one content row. bind makes a tap anywhere on the
 * row call the listener with its ContentClass item, replacing any listener from an earlier bind.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.listeners.OnContentClickListener

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameContent = view.findViewById<TextView>(R.id.nameContentText)
    val lineView = view. findViewById<TextView>(R.id.lineContentView)
    val fixImage = view.findViewById<ImageView>(R.id.fixView)

    fun bind(item: ContentClass, listener: OnContentClickListener){
        itemView.setOnClickListener{
            listener.onItemClick(item)
        }
    }
}

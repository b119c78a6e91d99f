/*
 * Holds the views of one document row and, through bind, makes a tap anywhere on the row report
 * its DocClass item to the listener.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.DocClass
import ru.valretix.prikaz.listeners.OnDocClickListener

class DocItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.docNameText)
    val smallText: TextView = view.findViewById(R.id.smallDocText)
    val googlePlay: ImageView = view.findViewById(R.id.googlePlayImage)

    /**
     * Only the click is wired here; the text and image fields are filled elsewhere, and each call
     * replaces the row's previous click listener.
     */
    fun bind(item: DocClass, listener: OnDocClickListener) {

        itemView.setOnClickListener {
            listener.onDocClick(item)
        }
    }

}

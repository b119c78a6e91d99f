/*
 * Holds the two labels and the image of one app row, looked up once when the holder is created.
 * bind makes a tap anywhere on the row report its AppClass item to the listener.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.AppClass
import ru.valretix.prikaz.listeners.OnAppClickListeners

class ItemAppViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val nameApp = view.findViewById<TextView>(R.id.minBookText)
    val fullNameApp = view.findViewById<TextView>(R.id.maxBookText)
    val appImage = view.findViewById<ImageView>(R.id.bookImage)

    fun bind(item: AppClass,listener: OnAppClickListeners){
        itemView.setOnClickListener {
            listener.onAppClick(item)
        }
    }
}

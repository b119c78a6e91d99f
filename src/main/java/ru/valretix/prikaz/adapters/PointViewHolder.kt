/*
 * Holds the text, star button and two small labels of a point row, each looked up by id once when
 * the holder is made.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.widgets.NoScrollTextView

internal class PointViewHolder (view: View) : RecyclerView.ViewHolder (view) {
    val nameContent: NoScrollTextView = view.findViewById(R.id.pointText)
    val favoriteButton: ImageButton = view.findViewById(R.id.favoriteButton)
    val underText: TextView = view.findViewById(R.id.smallUnderText)
    val upText: TextView = view.findViewById(R.id.smallUpText)

    fun bind(item: PointClass, listener: OnPointClickListeners) {
        // Each bind replaces the click lambda, so a tap reports the item bound most recently.
        itemView.setOnClickListener { listener.onItemClick(item) }
    }
}

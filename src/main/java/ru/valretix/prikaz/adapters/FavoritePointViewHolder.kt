/*
 * Looks up the views of one favorite-point row once, when the holder is created, so they can be
 * refilled without new lookups. bind makes a tap anywhere on the row report its PointClass item to
 * the listener.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.widgets.NoScrollTextView

class FavoritePointViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    val pointName: TextView = view.findViewById(R.id.pointTextView)
    val favoriteButton : ImageView = view.findViewById(R.id.starPointImage)
    val rightButton : ImageView = view.findViewById(R.id.partPointImage)
    val dataText : NoScrollTextView = view.findViewById(R.id.pointFavoriteDataText)
    val headText : TextView = view.findViewById(R.id.headFavoritePoint)
    val smallUnder : TextView = view.findViewById(R.id.smallUnderFavoriteText)

    /**
     * The star and part images get no handler in this method, so a tap on them follows the
     * whole-row click unless another handler is set on them.
     */
    fun bind(item: PointClass, listener: OnPointClickListeners) {
        itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }
}

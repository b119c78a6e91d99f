/*
 * Looks up the views of a favorite_point_item row once, when the holder is created, so binds reuse
 * them. bind replaces the whole-row click listener with one that passes the current item, so a
 * recycled row reports its new item.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.widgets.NoScrollTextView
import android.widget.TextView

class SearchNumberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * findViewById is assigned to non-null types, so a missing ID throws when the holder is built.
     */
    val itemName: TextView = view.findViewById(R.id.pointTextView)
    val itemData: NoScrollTextView = view.findViewById(R.id.pointFavoriteDataText)
    val headText: TextView = view.findViewById(R.id.headFavoritePoint)
    val starPic: ImageView = view.findViewById(R.id.starPointImage)
    val rightPic: ImageView = view.findViewById(R.id.partPointImage)

    fun bind(item: SearchClass, listener: OnSearchClickListeners) {
        itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }
}

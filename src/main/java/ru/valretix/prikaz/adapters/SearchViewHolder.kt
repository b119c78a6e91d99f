/*
 * Looks up the views of a search_item row once per holder for SearchAdapter to fill. bind replaces
 * the row's click listener on each call, so a recycled row always reports the item it now shows.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.widgets.NoScrollTextView

class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val itemCategory: TextView = view.findViewById(R.id.categorySearchText)
    val itemName: TextView = view.findViewById(R.id.nameTextView)
    val itemData: NoScrollTextView = view.findViewById(R.id.searchDataText)
    val itemCountRepeat: TextView = view.findViewById(R.id.searchCountUnderText)
    /**
     * Colored by SearchAdapter per result type: blue, red or green.
     */
    val leftPanel: FrameLayout = view.findViewById(R.id.leftColorPanel)
    /**
     * Shown, sized and filled only for SIGN rows; the other types hide it.
     */
    val signPic: ImageView = view.findViewById(R.id.signSearchView)

    fun bind(item: SearchClass, listener: OnSearchClickListeners) {
        itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }
}

/*
 * Looks up the five views of a penalty_item row once, when the holder is created, so
 * PenaltyAdapter can set text, size, star image and background on each reuse.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PenaltyClass
import ru.valretix.prikaz.listeners.OnPenaltyClickListener

internal class PenaltyItemViewHolder (view: View) : RecyclerView.ViewHolder (view) {
    val name: TextView = view.findViewById(R.id.articleTextView)
    val data: TextView = view.findViewById(R.id.penaltyDataTextView)
    val bottomLayout : FrameLayout = view.findViewById(R.id.bottomPenaltyLayout)
    val result: TextView = view.findViewById(R.id.resultTextView)
    val starImage: ImageView = view.findViewById(R.id.starPenaltyImage)

    fun bind(item: PenaltyClass, listener: OnPenaltyClickListener) {
        // Each bind replaces the listener, so a tap always reports the item now in this row.
        itemView.setOnClickListener { listener.onItemClick(item) }
    }
}

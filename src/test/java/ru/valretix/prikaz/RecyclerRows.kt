package ru.valretix.prikaz

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays [recycler] out on a phone-sized area and returns the row view at [position]. */
fun recyclerRow(recycler: RecyclerView, position: Int): View {
    recycler.measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY)
    )
    recycler.layout(0, 0, 1080, 5000)
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView
}

/*
 * Keeps the single text view of a part row, with no click handling.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R

class PartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val partText = view.findViewById<TextView>(R.id.partContentText)
}

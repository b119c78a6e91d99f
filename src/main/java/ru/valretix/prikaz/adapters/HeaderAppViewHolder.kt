/*
 * Keeps the single text view of an app-list header row, with no click handling.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R

class HeaderAppViewHolder  (view: View) : RecyclerView.ViewHolder(view){
    val headerText : TextView = view.findViewById(R.id.headerText)
}

/*
 * Shows a fixed list of ContentClass entries, each row inflated from advanced_item with textNum as
 * its header and name below it. The list is set at construction and never replaced, and tapping a
 * row passes that entry to contentListener.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.listeners.OnContentClickListener

class SignContentAdapter(
    private val contentListener: OnContentClickListener,
    private val context: Context,
    private val contentClasses: List<ContentClass> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // bind sets the row's click handler again on each bind, so a reused holder reports the
        // entry it currently shows.
        val item = contentClasses[position]
        (holder as SignViewHolder).bind(item, contentListener)

        holder.itemHeadText.text = item.textNum
        holder.itemNameText.text = item.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.advanced_item,
            parent,
            false
        )
        return SignViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contentClasses.count()
    }
}

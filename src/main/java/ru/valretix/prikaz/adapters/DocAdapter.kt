/*
 * Shows the given list of documents in a RecyclerView with a single row layout, and passes row
 * clicks to docListener through the holder's bind.
 */
package ru.valretix.prikaz.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.DocClass
import ru.valretix.prikaz.listeners.OnDocClickListener

// Адаптер для списка документов
// docClasses - массив документов
// docListener - слушатель нажатия на документ
class DocAdapter(private val docListener: OnDocClickListener,
                 private val docClasses: MutableList<DocClass> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Данные документа
        val item = docClasses[position]
        (holder as DocItemViewHolder).bind(item, docListener)
        // Each row reads as number, dot and name: num 3 with name X shows "3. X".
        holder.name.text = "${item.num}. ${item.name}"
        holder.smallText.text = item.smallText
        // Only the DOC_LINK type shows the googlePlay view; any other docType hides it, which
        // matters because holders are recycled.
        if (item.docType == "DOC_LINK") {
            holder.googlePlay.visibility = View.VISIBLE
        } else {
            holder.googlePlay.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.doc_item, parent, false)
        return DocItemViewHolder(view)
    }

    override fun getItemCount(): Int = docClasses.size
}

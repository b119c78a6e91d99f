/*
 * Shows search results as favorite_point_item rows, with the point number, article name and
 * cleaned point text. onBindViewHolder sets the whole-row click through bind, hides the star,
 * fills the text and applies the size setting. Taps on the right picture go to rightListeners,
 * passed in the constructor or set later; while it is null those taps do nothing.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.services.ServiceClass

class SearchNumberAdapter(
    private var contentListener: OnSearchClickListeners,
    private var context: Context,
    private var searchClasses: List<SearchClass> = ArrayList(),
    private var rightListeners: OnSearchClickListeners? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sc = searchClasses[position]
        val holderNew = holder as SearchNumberViewHolder
        holderNew.bind(sc, contentListener)

        val setSize = ServiceClass.getTextSizeSetting(context)

        // This list never shows the star, and it is hidden again on each bind.
        holderNew.starPic.setVisibility(View.GONE)

        holderNew.itemName.setText("Пункт " + sc.name)
        holderNew.headText.text = sc.articleName
        val resultS = Jsoup.clean(sc.data, Whitelist().addTags("p"))
        // The text is cut down to p tags, then passed through cleanScope before being shown as
        // HTML.
        ServiceClass.setUnSpannableTextViewHTML(holderNew.itemData, ServiceClass.cleanScope(resultS))

        holderNew.itemName.setTextSize(setSize)
        holderNew.itemData.setTextSize(setSize)

        // The lambda reads rightListeners when tapped, so a listener set after binding still
        // reaches rows already on screen.
        holderNew.rightPic.setOnClickListener {
            rightListeners?.onItemClick(sc)
        }
    }

    fun setOnRightClickListeners(value: OnSearchClickListeners) {
        rightListeners = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.favorite_point_item,
            parent,
            false
        )
        return SearchNumberViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchClasses.size
    }


}

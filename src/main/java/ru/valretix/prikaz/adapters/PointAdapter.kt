/*
 * Shows points in a RecyclerView using favorite_point_item rows and FavoritePointViewHolder. swap
 * replaces the whole list in place and redraws, with no filtering. Each bind sets the headings,
 * the star state and the cleaned body text. Row taps go to pointListener. The star and right
 * buttons go to two optional listeners that are set after construction.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.listeners.OnStarClickListeners
import ru.valretix.prikaz.services.ServiceClass

internal class PointAdapter(private val pointListener: OnPointClickListeners, private val context: Context,
                            private val pointClasses: MutableList<PointClass> = ArrayList(),
                            private var starListeners: OnStarClickListeners? = null,
                            private var rightListeners: OnStarClickListeners? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Stable ids come from each point's ids, which must therefore be unique.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.favorite_point_item, parent, false)
        return FavoritePointViewHolder(view)
    }
    override fun getItemCount(): Int {
        return pointClasses.size
    }
    override fun getItemId(position: Int): Long {
        return pointClasses[position].ids.toLong()
    }

    fun setOnStarClickListeners(value: OnStarClickListeners) {
        this.starListeners = value
    }
    fun setOnRightClickListeners(value: OnStarClickListeners) {
        this.rightListeners = value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pc = pointClasses[position]

        (holder as FavoritePointViewHolder).bind(pc, pointListener)
        val textSize = ServiceClass.getTextSizeSetting(context)

        // Пункт
        val pointTextNum = "Пункт " + pc.textNum
        holder.pointName.text = pointTextNum

        // ЗВЕЗДОЧКА
        if(pc.isFavorite) {
            holder.favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star, null))
        } else {
            holder.favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star_gray, null))
        }

        // isFavorite is read at tap time; nothing happens if no star listener is set.
        holder.favoriteButton.setOnClickListener {
            this.starListeners?.onStarItemClick(pc.isFavorite, pc)
        }

        // The right button uses the same listener type as the star but always passes true as the
        // flag.
        holder.rightButton.setOnClickListener {
            this.rightListeners?.onStarItemClick(true, pc)
        }

        // Текст
        val clean = Jsoup.clean(pc.data, Whitelist().addTags("p"))
        // The Jsoup pass above keeps only p elements and drops all other tags and every attribute,
        // before cleanScope processes the text further.
        val newText = ServiceClass.cleanScope(clean)
        ServiceClass.setUnSpannableTextViewHTML(holder.dataText, newText)
        holder.dataText.textSize = textSize
        // smallUnder follows the same size setting as the body text, unlike the two headings.
        holder.smallUnder.textSize = textSize

        val articleText = "Раздел " + pc.articleName
        holder.headText.text = articleText
    }

    /**
     * Clears and refills the list given to the constructor, so a caller's list passed in is
     * changed too.
     */
    fun swap(data: List<PointClass>) {
        this.pointClasses.clear()
        this.pointClasses.addAll(data)
        notifyDataSetChanged()
    }
}

/*
 * Feeds a RecyclerView with penalty rows from two lists: originalPenaltyClasses holds the full set
 * and penaltyClasses holds the rows on screen. swap replaces both lists and redraws. swapFilter
 * replaces both and then runs filterData, which rebuilds the shown list and writes searchName and
 * searchData on each item. onBindViewHolder reads those search fields and renders them as HTML
 * when they differ from name and data. Row taps go to itemListener and star taps to
 * favoriteListener, which stays null until it is set.
 */
package ru.valretix.prikaz.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PenaltyClass
import ru.valretix.prikaz.listeners.OnPenaltyClickListener
import ru.valretix.prikaz.listeners.OnPenaltyFavoriteClickListener
import ru.valretix.prikaz.services.ServiceClass

/**
 * Both lists default to new ArrayLists and are cleared and refilled in place, so a list passed in
 * from outside is changed by swap and filtering.
 */
internal class PenaltyAdapter(private val itemListener: OnPenaltyClickListener, private val context: Context,
                              private val penaltyClasses: MutableList<PenaltyClass> = ArrayList(),
                              private var favoriteListener: OnPenaltyFavoriteClickListener? = null,
                              private val originalPenaltyClasses: MutableList<PenaltyClass> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows already bound pick up the new listener, because the star lambda reads this field when
     * it is tapped.
     */
    fun setOnFavoriteClickListener(value: OnPenaltyFavoriteClickListener) {
        this.favoriteListener = value
    }

    init {
        this.originalPenaltyClasses.addAll(penaltyClasses)
        // Stable ids come from getItemId, so each item's ids must be unique in the shown list.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.penalty_item, parent, false)
        return PenaltyItemViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pc = penaltyClasses[position]
        (holder as PenaltyItemViewHolder).bind(pc, itemListener)
        val textSize = ServiceClass.getTextSizeSetting(context)

        // A searchName that differs from name means filterData marked this item as a match, so the
        // returned markup is parsed as HTML; an equal value is shown as plain text.
        if(pc.name == pc.searchName) {
            holder.name.text = pc.name
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.name.text = Html.fromHtml(pc.searchName, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.name.text = Html.fromHtml(pc.searchName)
            }
        }
        if(pc.data == pc.searchData) {
            holder.data.text = pc.data
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.data.text = Html.fromHtml(pc.searchData, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.data.text = Html.fromHtml(pc.searchData)
            }
        }
        // Only data and result follow the text size setting; the name keeps its layout size.
        holder.data.textSize = textSize
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.result.text = Html.fromHtml(pc.shortResult, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            holder.result.text = Html.fromHtml(pc.shortResult)
        }
        holder.result.textSize = textSize

        // pc.isFavorite is read at tap time, not at bind time; with no favoriteListener set the
        // tap does nothing.
        holder.starImage.setOnClickListener {
            this.favoriteListener?.onStarItemClick(pc.isFavorite, pc)
        }
        if(pc.isFavorite) {
            holder.starImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star, null))
        } else {
            holder.starImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star_gray, null))
        }
        // Only the exact strings SOFT and HARD get green and red; any other itemType, including
        // different casing, falls back to disableWhiteColor.
        when (pc.itemType) {
            "SOFT" -> holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.disableGreenColor))
            "HARD" -> holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.disableRedColor))
            else -> holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.disableWhiteColor))
        }
    }

    override fun getItemCount(): Int {
        return penaltyClasses.size
    }

    override fun getItemId(position: Int): Long {
        return penaltyClasses[position].ids.toLong()
    }

    /**
     * Shows all of data at once and leaves each item's searchName and searchData as they already
     * are.
     */
    fun swap(data: List<PenaltyClass>) {
        this.penaltyClasses.clear()
        this.penaltyClasses.addAll(data)
        this.originalPenaltyClasses.clear()
        this.originalPenaltyClasses.addAll(data)
        notifyDataSetChanged()
    }

    fun swapFilter(data: List<PenaltyClass>, query: String) {
        this.penaltyClasses.clear()
        this.penaltyClasses.addAll(data)
        this.originalPenaltyClasses.clear()
        this.originalPenaltyClasses.addAll(data)
        filterData(query)
    }

    @SuppressLint("DefaultLocale")
    private fun filterData(queryInit: String) {
        // Query and text are both lowercased with Locale.ROOT, so matching ignores case whatever
        // the device language; for example, Speed becomes speed and matches the name Over speed
        // limit.
        val query = queryInit.lowercase(Locale.ROOT)
        // The shown list is emptied and rebuilt only from originalPenaltyClasses, so the two must
        // be separate list objects.
        this.penaltyClasses.clear()
        if (query.isEmpty()) {
            // An empty query resets the search fields to the raw text, which makes
            // onBindViewHolder show plain text again.
            for (pc in originalPenaltyClasses) {
                pc.searchName = pc.name
                pc.searchData = pc.data
            }
            this.penaltyClasses.addAll(originalPenaltyClasses)
        } else {
            for (pc in originalPenaltyClasses) {
                val noBlockquoteName = pc.name
                val noBlockquoteData = pc.data

                var added = false

                if (noBlockquoteName.lowercase(Locale.ROOT).contains(query)) {
                    pc.searchName = pc.name
                    pc.searchName = ServiceClass.replaceSearchHTML(query, pc.searchName, true)
                    penaltyClasses.add(pc)
                    added = true
                } else {
                    pc.searchName = pc.name
                }

                if (noBlockquoteData.lowercase(Locale.ROOT).contains(query)) {
                    pc.searchData = pc.data
                    pc.searchData = ServiceClass.replaceSearchHTML(query, pc.data, true)
                    // added keeps an item that matches in both name and data from being listed
                    // twice.
                    if(!added) {
                        penaltyClasses.add(pc)
                    }
                } else {
                    pc.searchData = pc.data
                }
            }
        }
        this.notifyDataSetChanged()
    }
}

/*
 * Shows a list of SignClass items in RecyclerView rows, each with a name, optional extra text, a
 * favorite star, an info button and images loaded from the app's assets. The adapter keeps two
 * lists: signClasses is what is displayed, and originalSignClasses is the full set that filtering
 * starts from. swap and swapFilter replace both lists, and filterData rebuilds the displayed list
 * while writing highlighted searchName and searchInfo onto each item. onBindViewHolder then
 * renders those fields, parsing them as HTML whenever they differ from the plain text, and
 * forwards clicks to the optional favorite and info listeners.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SignClass
import ru.valretix.prikaz.listeners.OnFavoriteClickListeners
import ru.valretix.prikaz.listeners.OnInfoClickListeners
import ru.valretix.prikaz.services.ServiceClass

class SignAdapter(
    private val context: Context,
    private val signClasses: MutableList<SignClass> = mutableListOf(),
    private var favoriteListener: OnFavoriteClickListeners? = null,
    private var infoListener: OnInfoClickListeners? = null,
    private val originalSignClasses: MutableList<SignClass> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copies the starting items into originalSignClasses so the first filter has a full set to
     * draw from. Stable ids come from getItemId, so each item's ids must be unique.
     */
    init {
        originalSignClasses.addAll(signClasses)
        setHasStableIds(true)
    }

    fun setOnFavoriteClickListener(value: OnFavoriteClickListeners) {
        favoriteListener = value
    }

    fun setOnInfoClickListener(value: OnInfoClickListeners) {
        infoListener = value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = signClasses[position]

        // Read on every bind, so a changed text size setting reaches rows as they rebind.
        val textSizeSetting = ServiceClass.getTextSizeSetting(context)

        (holder as SignItemViewHolder).name.setTextSize(textSizeSetting)
        holder.infoText.setTextSize(textSizeSetting)

        // The first and last text items have no title row: the header panel and name stay hidden,
        // and binding stops early further down.
        if (item.isFirstText || item.isLastText) {
            holder.topLayout.visibility = View.GONE
            holder.name.visibility = View.GONE
        } else {
            holder.topLayout.visibility = View.VISIBLE
            holder.name.visibility = View.VISIBLE
        }

        // A searchInfo equal to advancedText carries no highlight and is shown as plain text; any
        // other value is parsed as HTML. A null searchInfo hides the bottom panel entirely.
        if(item.searchInfo != null){
            if(item.advancedText == item.searchInfo){
                holder.infoText.text = item.advancedText
            }
            else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.infoText.text = Html.fromHtml(item.searchInfo, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    holder.infoText.text = Html.fromHtml(item.searchInfo)
                }
            }
            holder.bottomLayout.visibility = View.VISIBLE
        }
        else {
            holder.bottomLayout.visibility = View.GONE
        }

        // The info button appears only when the item has infoText to show.
        if(item.infoText != null){
            holder.infoButton.visibility = View.VISIBLE
        }
        else{
            holder.infoButton.visibility = View.GONE
        }

        if (item.isFirstText || item.isLastText) {
            return
        }

        // Same rule as for searchInfo: an unchanged name is set as plain text, and a highlighted
        // one is rendered from HTML.
        if(item.fullName == item.searchName){
            holder.name.text = item.fullName
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.name.text = Html.fromHtml(item.searchName, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.name.text = Html.fromHtml(item.searchName)
            }
        }

        if (item.isFavorite) {
            holder.starButton.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star, null)
            )
        } else {
            holder.starButton.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star_gray, null)
            )
        }

        // The lambda reads item.isFavorite when clicked, so the listener gets the value current at
        // that moment, not the one from bind time.
        holder.starButton.setOnClickListener {
            favoriteListener?.onFavoriteClick(item.isFavorite, item)
        }

        holder.infoButton.setOnClickListener{
            infoListener?.onInfoItemClick(item)
        }

        // Holders are reused, so images from the previously bound item are cleared before the new
        // ones are added.
        holder.signLinearList.removeAllViews()

        if (item.isFirstText || item.isLastText) {
            return
        }

        // With no collection, one image named after item.name is loaded. Otherwise signCollection
        // holds file names separated by semicolons, e.g. "a;b" loads a.png and then b.png.
        if((item.signCollection == null) || (item.signCollection == "")){
            val imageView = ImageView(context)

            // The folder is signs when categoryType equals the SIGN_TYPE string and marks
            // otherwise; the loop below picks the same folder.
            val path = if (item.categoryType != context.getString(R.string.SIGN_TYPE)) "marks" else "signs"
            // assets.open throws if the file is missing, so every name must have a matching PNG in
            // that folder.
            val inputStream = context.assets.open("$path/${item.name}.png")
            // use closes the stream after decoding, whether decoding returns or throws.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            imageView.setImageBitmap(bitmap)

            if (imageView.drawable != null) {
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Example: at density 2.0 this is 16 × 2 + 0.5 = 32.5, truncated to 32 px; the
                // added 0.5 makes the truncation round to nearest.
                val margin =
                    (16 * context.resources.displayMetrics.density + 0.5f).toInt() // 16dp в пикселях
                layoutParams.setMargins(margin, margin, margin, 0)
                // Width and height are 200 raw pixels, so unlike the margin they are not scaled by
                // density.
                layoutParams.width = 200
                layoutParams.height = 200
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                imageView.layoutParams = layoutParams

                holder.signLinearList.addView(imageView)
            }
        }
        else {
            // Each piece becomes one image, added in list order, with the same layout as the
            // single-image case above.
            val names = item.signCollection!!.split(";")
            for (name in names) {
                val imageView = ImageView(context)

                val path = if (item.categoryType == context.getString(R.string.SIGN_TYPE)) "signs" else "marks"
                val inputStream = context.assets.open("$path/$name.png")
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                imageView.setImageBitmap(bitmap)

                if (imageView.drawable != null) {
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val margin =
                        (16 * context.resources.displayMetrics.density + 0.5f).toInt() // 16dp в пикселях
                    layoutParams.setMargins(margin, margin, margin, 0)
                    layoutParams.width = 200
                    layoutParams.height = 200
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    imageView.layoutParams = layoutParams

                    holder.signLinearList.addView(imageView)
                }
            }
        }
    }

    /**
     * Every row uses the same sign_item layout; viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.sign_item,
            parent,
            false
        )
        return SignItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return signClasses.count()
    }

    override fun getItemId(position: Int): Long {
        // Stable ids are enabled, so this value must identify the same item across data changes.
        return signClasses[position].ids.toLong()
    }

    /**
     * Replaces both lists and shows every item; searchName and searchInfo on the new items are not
     * reset here.
     */
    fun swap(data: List<SignClass>) {
        signClasses.clear()
        signClasses.addAll(data)
        originalSignClasses.clear()
        originalSignClasses.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces both lists and then applies the query; filterData refreshes the list itself, so no
     * separate notify is needed.
     */
    fun swapFilter(data: List<SignClass>, query: String) {
        signClasses.clear()
        signClasses.addAll(data)
        originalSignClasses.clear()
        originalSignClasses.addAll(data)
        filterData(query)
    }

    private fun filterData(queryInit: String) {
        // Both the query and the texts are lowercased with Locale.ROOT, so matching does not
        // depend on the device language.
        val query = queryInit.lowercase(Locale.ROOT)
        signClasses.clear()
        // An empty query restores every item in original order and resets searchName and
        // searchInfo to the plain text, so bind shows them without markup.
        if (query.isEmpty()) {
            for (signClass in originalSignClasses) {
                signClass.searchName = signClass.fullName
                signClass.searchInfo = signClass.advancedText
            }
            signClasses.addAll(originalSignClasses)
        } else {
            // Each item is added at most once, and kept items keep their original order. Example:
            // query "stop" matches fullName "Stop line" and advancedText "Stop here"; the item is
            // added once, with both fields highlighted.
            for (signClass in originalSignClasses) {
                val fullName = signClass.fullName
                val advancedText = signClass.advancedText
                var added = false
                if (fullName.lowercase(Locale.ROOT).contains(query)) {
                    signClass.searchName = signClass.fullName
                    signClass.searchName = ServiceClass.replaceSearchHTML(query, signClass.searchName, true)
                    signClasses.add(signClass)
                    added = true
                }
                else{
                    // A name that does not match is reset to the plain fullName, so a highlight
                    // from an earlier query does not linger.
                    signClass.searchName = signClass.fullName
                }
                if (advancedText != null) {
                    if (advancedText.lowercase(Locale.ROOT).contains(query)) {
                        signClass.searchInfo = signClass.advancedText
                        // advancedText was checked for null above, so searchInfo is already
                        // non-null when !! is applied.
                        signClass.searchInfo = ServiceClass.replaceSearchHTML(query, signClass.searchInfo!!, true)

                        // an item matched by name is already in the list
                        if(!added){
                            signClasses.add(signClass)
                        }
                    }
                    else{
                        signClass.searchInfo = signClass.advancedText
                    }
                }
                else{
                    // A null advancedText leaves searchInfo null, which hides the bottom panel in
                    // bind.
                    signClass.searchInfo = signClass.advancedText
                }
            }
        }
        // Membership can change anywhere in the list, so the whole list is refreshed.
        notifyDataSetChanged()
    }
}

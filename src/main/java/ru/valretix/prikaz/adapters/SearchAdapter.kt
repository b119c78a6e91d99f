/*
 * Shows search results in a RecyclerView, one search_item row per SearchClass, styled by the
 * result's type. onCreateViewHolder inflates the row and wraps it in a SearchViewHolder.
 * onBindViewHolder then attaches the click listener through bind and sets the section label,
 * color, title, body and, for signs, a picture loaded from assets. It also applies the text size
 * read from ServiceClass to every bind. LAW bodies are reduced to p tags with Jsoup and passed to
 * setTextView, which may start the shown text just before the first match and sends it through
 * ServiceClass.replaceSearchHTML. The list is fixed when the adapter is built.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.enums.ProgramArticleEnum
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.NoScrollTextView
import java.io.InputStream

class SearchAdapter(
    private var contentListener: OnSearchClickListeners,
    private var context: Context,
    private var searchClasses: List<SearchClass> = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Runs for each row as it comes on screen. The holder cast holds only because
     * onCreateViewHolder always returns a SearchViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sc = searchClasses[position]
        val holderNew = holder as SearchViewHolder
        holderNew.bind(sc, contentListener)

        // Read on every bind, so rows bound after a size change use the new size.
        val setSize = ServiceClass.getTextSizeSetting(context)

        when (sc.type) {
            ProgramArticleEnum.LAW -> {
                // Rows are recycled, so each branch sets the picture's and the category's visibility
                // itself. Only SIGN shows the picture, and only LAW hides the category.
                holderNew.signPic.setVisibility(View.GONE)

                holderNew.itemCategory.setText("Раздел: «ПРИКАЗ»")
                holderNew.leftPanel.setBackgroundColor(ContextCompat.getColor(context, R.color.blueLightColor))
                holderNew.itemName.setText("Пункт " + sc.name)
                // Keeps p elements and drops other markup, so the offsets in setTextView count the
                // remaining p tags as characters.
                val resultS = Jsoup.clean(sc.data, Whitelist().addTags("p"))
                setTextView(holderNew.itemData, resultS, sc.searchText)
                holderNew.itemCategory.setVisibility(View.GONE)
            }
            ProgramArticleEnum.PENALTY -> {
                holderNew.signPic.setVisibility(View.GONE)

                holderNew.itemCategory.setVisibility(View.VISIBLE)
                holderNew.itemCategory.setText("Раздел: «ШТРАФЫ»")
                holderNew.leftPanel.setBackgroundColor(ContextCompat.getColor(context, R.color.redLightColor))
                holderNew.itemName.setText("Статья " + sc.name)
                // Penalty text is shown as given, without match handling.
                holderNew.itemData.setText(sc.data)
            }
            ProgramArticleEnum.SIGN -> {
                holderNew.signPic.setVisibility(View.VISIBLE)
                holderNew.itemCategory.setVisibility(View.VISIBLE)
                holderNew.itemCategory.setText("Раздел: «ЗНАКИ»")
                holderNew.leftPanel.setBackgroundColor(ContextCompat.getColor(context, R.color.greenLightColor))
                if (sc.signType == "SIGN_TYPE") {
                    holderNew.itemName.setText("Знак " + sc.name)
                    holderNew.itemData.setText(sc.data)
                    if (sc.signCollection != null) {
                        // Only the first entry of the semicolon list names the file, so "a;b"
                        // loads signs/a.png.
                        val conList: List<String> = sc.signCollection!!.split(";")
                        val ims: InputStream = context.assets.open("signs/" + conList[0] + ".png")
                        // set image to ImageView
                        holderNew.signPic.setImageBitmap(ims.use { BitmapFactory.decodeStream(it) })
                    } else {
                        val ims: InputStream = context.assets.open("signs/" + sc.name + ".png")
                        // set image to ImageView
                        holderNew.signPic.setImageBitmap(ims.use { BitmapFactory.decodeStream(it) })
                    }
                } else if (sc.signType == "MARK_TYPE") {
                    holderNew.itemName.setText("Разметка " + sc.name)
                    // Markings show advancedInfo in the body instead of data.
                    holderNew.itemData.setText(sc.advancedInfo)
                    if (sc.signCollection != null) {
                        val conList: List<String> = sc.signCollection!!.split(";")
                        val ims: InputStream = context.assets.open("marks/" + conList[0] + ".png")
                        // set image to ImageView
                        holderNew.signPic.setImageBitmap(ims.use { BitmapFactory.decodeStream(it) })
                    } else {
                        val ims: InputStream = context.assets.open("marks/" + sc.name + ".png")
                        // set image to ImageView
                        holderNew.signPic.setImageBitmap(ims.use { BitmapFactory.decodeStream(it) })
                    }
                }
                // New params are built on every SIGN bind, so the picture is always right-aligned
                // and vertically centered.
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                // Converts 8 dp to pixels, rounded to nearest: at density 2.0, 16.5 truncates to
                // 16.
                val dens = (8 * context.resources.displayMetrics.density + 0.5f).toInt()
                params.setMargins(dens, dens, dens, dens)
                // These sizes are raw pixels: screens wider than 720 px get a 200×200 picture and
                // all others get 100×100.
                if (context.resources.displayMetrics.widthPixels > 720) {
                    params.height = 200
                    params.width = 200
                } else {
                    params.height = 100
                    params.width = 100
                }
                holderNew.signPic.setLayoutParams(params)
            }
        }
        // Placed after the when, so every type gets the size setting.
        holderNew.itemName.setTextSize(setSize)
        holderNew.itemData.setTextSize(setSize)
        holderNew.itemCountRepeat.setTextSize(setSize)
        // The count comes from the SearchClass and is shown for every type.
        holderNew.itemCountRepeat.setText("Совпадений: " + sc.repeatCount)
    }

    /**
     * Writes resultS into itemData as HTML. An empty query shows it unchanged; otherwise it may
     * cut the start and passes the text through replaceSearchHTML.
     */
    private fun setTextView(
        itemData: NoScrollTextView,
        resultS: String,
        searchText: String?
    ) {
        if (searchText == "") {
            ServiceClass.setUnSpannableTextViewHTML(itemData, resultS)
        } else {
            // show the text from 20 characters before the first match
            val startIndex = resultS.indexOf(
                searchText!!,
                0, true
            ) - 20
            // indexOf gives -1 when there is no match, which makes -21, so both "no match" and
            // "match in the first 20 characters" show the whole text. A match at 35 gives 15, and
            // the text is shown from there with a leading ellipsis.
            if (startIndex >= 0) {
                val subString = resultS.substring(startIndex)
                val resultSub = "…" + subString
                ServiceClass.setUnSpannableTextViewHTML(
                    itemData, ServiceClass.replaceSearchHTML(
                        searchText,
                        resultSub, true
                    )
                )
            } else {
                ServiceClass.setUnSpannableTextViewHTML(
                    itemData, ServiceClass.replaceSearchHTML(
                        searchText,
                        resultS, true
                    )
                )
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.search_item,
            parent,
            false
        )
        return SearchViewHolder(view)
    }

    /**
     * Counts the list given to the constructor.
     */
    override fun getItemCount(): Int {
        return searchClasses.size
    }
}

/*
 * Shows search-result points in a RecyclerView and filters them in place. The adapter keeps two
 * lists. originalPointClasses holds every point last supplied, and pointClasses holds what is
 * shown. swapFilter reloads both lists, and filterData rebuilds the shown list from the originals.
 * filterData also writes a match count into each PointClass and stores the query in searchText.
 * onBindViewHolder reads searchText to choose between HTML that keeps bold tags and a plain
 * excerpt with the query highlighted. Star clicks go to starListeners, which may be set after
 * construction.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import org.apache.commons.lang3.StringUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Whitelist
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.listeners.OnStarClickListeners
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.NoScrollTextView
import java.util.Locale

// Адаптер для списка результатов поиска
// pointClasses - массив пунктов
// originalPointClasses - исходные пункты без фильтрации (для поиска)
// pointListener - слушатель нажатия в пункте
// starListeners - слушатель нажатия на звезду (избранное)
// context - контекст
// searchText - текст поиска
class ArticleAdapter(private val pointListener: OnPointClickListeners,
                     private val context: Context,
                     private val pointClasses: MutableList<PointClass> = mutableListOf(),
                     private var starListeners: OnStarClickListeners? = null,
                     private val originalPointClasses: MutableList<PointClass> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the trimmed, lower-cased query from the last filterData call; an empty value means no
     * search is active, and that changes how rows render.
     */
    private var searchText = ""

    init {
        // Seeds the unfiltered copy from the constructor list; setHasStableIds runs here because
        // RecyclerView rejects it once an observer is registered.
        originalPointClasses.addAll(pointClasses)
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.point_item, parent, false)
        return PointViewHolder(view)
    }

    override fun getItemCount(): Int = pointClasses.size

    override fun getItemId(position: Int): Long {
        // Stable IDs come from PointClass.ids, and RecyclerView requires them to be unique among
        // the shown points.
        return pointClasses[position].ids.toLong()
    }

    // Устанавливаем слушатель нажатия на звезду (избранное)
    fun setOnStarClickListeners(value: OnStarClickListeners) {
        this.starListeners = value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Данные пункта
        val pointClass = pointClasses[position]
        (holder as PointViewHolder).bind(pointClass, pointListener)

        // Устанавливаем размер шрифта
        val textSize = ServiceClass.getTextSizeSetting(context)
        // The text size is read from settings again on every bind, so a changed setting appears as
        // rows are rebound.
        holder.nameContent.textSize = textSize
        holder.underText.textSize = textSize

        // Вставляем после разбора данные пунктов
        if (searchText == "") {
            // Without a search only <b> tags survive cleaning; during a search every tag is
            // stripped, so the highlight added in setTextView is the only markup.
            setTextView(holder.nameContent, Jsoup.clean(pointClass.data, Whitelist().addTags("b")), searchText)
        } else {
            setTextView(holder.nameContent, Jsoup.clean(pointClass.data, Whitelist.none()), searchText)
        }

        // Выводим количество совпадений и заголовок
        if (pointClass.mathCount != -1) {
            // mathCount is -1 when no filter has counted matches, which hides the count and
            // point-number rows; any other value shows them.
            val matchCount = "Совпадений: ${pointClass.mathCount}"
            val textNum = "Пункт ${pointClass.textNum}"
            holder.underText.text = matchCount
            holder.upText.text = textNum
            holder.underText.visibility = View.VISIBLE
            holder.upText.visibility = View.VISIBLE
        } else {
            holder.underText.text = context.getString(R.string.ellipse_text)
            holder.underText.visibility = View.GONE
            holder.upText.visibility = View.GONE
        }

        // Устанавливаем звездочку (избранное)
        if (pointClass.isFavorite) {
            holder.favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star, null))
        } else {
            holder.favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star_gray, null))
        }
        // isFavorite is read when the click happens, not at bind time, and the click does nothing
        // while no star listener is set.
        holder.favoriteButton.setOnClickListener { starListeners?.onStarItemClick(pointClass.isFavorite, pointClass) }
    }

    // Устанавливаем данные в NoScrollTextView
    // textView - ссылка на текст
    // text - данные
    // searchString - строка поиска
    private fun setTextView(textView: NoScrollTextView, text: String, searchString: String) {
        var textOut: String
        if (searchString == "") {
            ServiceClass.setUnSpannableTextViewHTML(textView, text)
        } else {
            // The excerpt starts 20 characters before the first case-insensitive match. A match at
            // index 50 gives start 30, so the text is cut there and gets a leading ellipsis. A
            // match at index 10 gives -10, and no match gives -1 - 20 = -21; both show the whole
            // text.
            var start = text.indexOf(searchString, 0, true) - 20
            if (start >= 0) {
                textOut = text.substring(start)
                textOut = "\u2026$textOut"
                textOut = ServiceClass.replaceSearchHTML(searchString, textOut, true)
                ServiceClass.setUnSpannableTextViewHTML(textView, textOut)
            } else {
                textOut = ServiceClass.replaceSearchHTML(searchString, text, true)
                ServiceClass.setUnSpannableTextViewHTML(textView, textOut)
            }
        }
    }

    /**
     * Replaces both the shown and the original lists with data before any filtering, so filterData
     * searches the new data.
     */
    fun swapFilter(data: List<PointClass>, query: String) {
        pointClasses.clear()
        pointClasses.addAll(data)
        originalPointClasses.clear()
        originalPointClasses.addAll(data)
        // A blank query only refreshes the list and ends the search; filterData is not run.
        if (query.trim().isNotEmpty()) {
            filterData(query)
        } else {
            searchText = ""
            notifyDataSetChanged()
        }
    }

    // Фильтрация данных
    fun filterData(queryInit: String) {
        // Trims, lower-cases in the root locale and removes newlines, so the query compares
        // against the lower-cased cleaned text below.
        val query = queryInit.trim().lowercase(Locale.ROOT).replace("\n".toRegex(), "")
        val settings = Document.OutputSettings()
        settings.prettyPrint(false)
        searchText = query
        pointClasses.clear()
        if (query.isEmpty()) {
            // An empty query restores every original point and resets mathCount to -1, so bind
            // hides the match labels.
            pointClasses.addAll(originalPointClasses)
            pointClasses.forEach { pointClass -> pointClass.mathCount = -1 }
        } else {
            originalPointClasses.forEach { pointClass ->
                val data = Jsoup.clean(pointClass.data, "", Whitelist.none(), settings).lowercase(Locale.ROOT)
                // countMatches counts non-overlapping occurrences: query "aa" in "aaaa" gives 2,
                // and points with zero matches are left out.
                val mathCount = StringUtils.countMatches(data, query)
                if (mathCount > 0) {
                    pointClass.mathCount = mathCount
                    pointClasses.add(pointClass)
                }
            }
            if (pointClasses.size > 1) {
                // Puts the most matches first; the sort is stable, so points with equal counts
                // keep their original order.
                pointClasses.sortByDescending { it.mathCount }
            }
        }
        notifyDataSetChanged()
    }
}

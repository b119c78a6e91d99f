/*
 * Displays a table of contents in a RecyclerView with three row kinds: header, part title and
 * article item. Each row's kind comes from the isHead and isPart flags of its ContentClass. The
 * adapter holds an unfiltered originalContentClasses list and a shown contentClasses list; swap
 * and swapFilter load both, and filterData rebuilds the shown list. While filtering, the original
 * header and part rows are dropped and matching articles get highlighted searchName text. New
 * header rows are then added, and ContentComparator orders the result. onBindViewHolder renders
 * searchName as HTML only when it differs from fullName.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.ContentComparator
import ru.valretix.prikaz.listeners.OnContentClickListener
import ru.valretix.prikaz.listeners.OnFixClickListener
import ru.valretix.prikaz.services.ServiceClass
import java.util.Collections
import java.util.Locale

// Адаптер отображения статей
// contentClasses - массив данных
// originalContentClasses - исходные статьи без фильтрации (для поиска)
// contentListener - слушатель нажатия в таблице содержания
// fixListener - слушатель нажатия на звезду (список избранных статей)
class ContentAdapter(private val contentListener: OnContentClickListener,
                     private val context: Context,
                     private val contentClasses: MutableList<ContentClass> = mutableListOf(),
                     private var fixListener: OnFixClickListener? = null,
                     private val originalContentClasses: MutableList<ContentClass> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Keeps a copy of the initial items for filterData, and turns on stable IDs before any
        // observer is attached, which RecyclerView requires.
        originalContentClasses.addAll(contentClasses)
        setHasStableIds(true)
    }

    // Устанавливаем слушатель нажатия на звезду (избранное)
    fun setOnFixClickListener(value: OnFixClickListener) {
        this.fixListener = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than header or item, which from getItemViewType can only be
        // TYPE_PART, falls to the part layout.
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.content_header_item, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.content_item, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.content_part_item, parent, false)
                PartViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // isHead is checked first, so a row flagged as both head and part is shown as a header.
        return if (contentClasses[position].isHead) {
            TYPE_HEADER
        } else {
            if (contentClasses[position].isPart) {
                TYPE_PART
            } else {
                TYPE_ITEM
            }
        }
    }

    override fun getItemCount(): Int = contentClasses.size

    override fun getItemId(position: Int): Long {
        // Stable IDs come from ContentClass.ids, and RecyclerView requires them to be unique among
        // the shown rows.
        return contentClasses[position].ids.toLong()
    }

    // Загрузка данных статей
    fun swap(data: List<ContentClass>) {
        contentClasses.clear()
        contentClasses.addAll(data)
        originalContentClasses.clear()
        originalContentClasses.addAll(data)
        notifyDataSetChanged()
    }

    // Загрузка данных с установкой query
    fun swapFilter(data: List<ContentClass>, query: String) {
        // Unlike swap, this reapplies query to the new data; an empty string restores the full
        // list.
        contentClasses.clear()
        contentClasses.addAll(data)
        originalContentClasses.clear()
        originalContentClasses.addAll(data)
        filterData(query)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cClass = contentClasses[position]

        if (holder is HeaderViewHolder) {
            // Устанавливаем заголовки (избранное / статьи)
            holder.headerText.text = cClass.name
        } else {
            if (holder is PartViewHolder) {
                // Устанавливаем заголовки разделов
                holder.partText.text = cClass.fullName
            } else {
                // Обработка нажатий на статью
                (holder as ItemViewHolder).bind(cClass, contentListener)
                // Устанавливаем текст статьи
                if (cClass.fullName == cClass.searchName) {
                    // Equal names mean no highlight was added, so plain text skips HTML parsing;
                    // otherwise searchName carries the markup added in filterData.
                    holder.nameContent.text = cClass.fullName
                } else {
                    // The overload with flags exists only from API 24; older versions use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.nameContent.text = Html.fromHtml(cClass.searchName, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        holder.nameContent.text = Html.fromHtml(cClass.searchName)
                    }
                }
                // Устанавливаем звездочку (избранное)
                if (cClass.isFixed) {
                    holder.fixImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_fix_enable, null))
                } else {
                    holder.fixImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_fix_disable, null))
                }
                // isFixed is read at click time, and the click is ignored while no fix listener is
                // set.
                holder.fixImage.setOnClickListener { fixListener?.onFixItemClick(cClass.isFixed, cClass) }

                // Если следующий заголовок, убираем линию
                if (position + 1 < contentClasses.size) {
                    if (contentClasses[position + 1].isHead) {
                        holder.lineView.visibility = View.INVISIBLE
                    } else {
                        holder.lineView.visibility = View.VISIBLE
                    }
                } else {
                    holder.lineView.visibility = View.INVISIBLE
                }
            }
        }
    }

    // Фильтрация результатов поиска
    fun filterData(queryInit: String) {
        // The query is only lower-cased here, not trimmed, so surrounding spaces must match as
        // well.
        val query = queryInit.lowercase(Locale.ROOT)
        contentClasses.clear()
        if (query.isEmpty()) {
            // Clearing the search resets each searchName to fullName, so bind shows plain text
            // again, and it brings back the original header and part rows.
            originalContentClasses.forEach { cClass -> cClass.searchName = cClass.fullName }
            contentClasses.addAll(originalContentClasses)
        } else {
            // Количество найденных избранных статей
            var fixCount = 0
            var havePartContent = false
            for (cClass in originalContentClasses) {
                // Original header and part rows are never matched; only article rows are searched,
                // on fullName and ignoring case.
                if (!cClass.isHead && !cClass.isPart) {
                    if (cClass.fullName.lowercase(Locale.ROOT).contains(query)) {
                        cClass.searchName = cClass.fullName
                        // searchName is reset from fullName before highlighting, so markup from an
                        // earlier search is not wrapped again.
                        cClass.searchName = ServiceClass.replaceSearchHTML(query, cClass.searchName, true)
                        // havePartContent ends up true exactly when at least one favorite article
                        // matched.
                        if (cClass.isFixed) {
                            fixCount++
                            havePartContent = true
                        }
                        contentClasses.add(cClass)
                    }
                }
            }

            // The general header is added only when some match is not a favorite. With 5 matches
            // and 2 favorites, fixCount 2 < 5 adds "Разделы:". With 2 matches that are both
            // favorites, this header is not added. With no matches the list stays empty.
            if (fixCount < contentClasses.size) {
                val cClass = ContentClass()
                cClass.name = "Разделы:"
                cClass.isHead = true
                contentClasses.add(cClass)
            }

            if (havePartContent) {
                val cClass = ContentClass()
                cClass.name = "Избранные разделы:"
                cClass.isHead = true
                // The favorites header also carries isFixHead, which sets it apart from the
                // general header created above.
                cClass.isFixHead = true
                contentClasses.add(cClass)
            }

            // The headers were appended at the end, so this sort is what places them among the
            // matched articles; ContentComparator defines the order.
            Collections.sort(contentClasses, ContentComparator())
        }
        notifyDataSetChanged()
    }

    /**
     * These view type codes are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_PART = 2
    }
}

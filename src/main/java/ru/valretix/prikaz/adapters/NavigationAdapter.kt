/*
 * Drives the navigation menu: getNavigationItems builds the fixed entry list, and
 * NavigationAdapter inflates the same navigation_item layout for every entry and restyles it by
 * the entry's NavigationEnum type and num. Separators and headers share that layout with parts
 * hidden, so each bind sets the visibility of text, image and line again, which keeps a recycled
 * row from showing an earlier entry's layout. num also picks the icon and decides whether the ads
 * marker shows.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.NavigationClass
import ru.valretix.prikaz.enums.NavigationEnum
import ru.valretix.prikaz.listeners.OnNavigationClickListener

/**
 * The list is read by position on each bind and by size for the count; the context is only used to
 * load icon drawables.
 */
class NavigationAdapter(
    private var navigationClasses: List<NavigationClass> = ArrayList(),
    private var context : Context,
    private var listener: OnNavigationClickListener) : RecyclerView.Adapter<ViewHolder>() {


    /**
     * There is one view type, so viewType is not read and even separators and headers get
     * navigation_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.navigation_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val nc = navigationClasses[position]

        // Headers and separator lines are not clickable
        if(nc.navigationEnum != NavigationEnum.HEAD &&
            nc.navigationEnum != NavigationEnum.LINE){
            holder.bind(nc,listener)
        }

        holder.itemText.setText(nc.name)

        // Example: the LINE separator shows only lineItem; the HEAD entry shows text in
        // roboto_light with no icon; num -2 shows plain text without an icon; num 4 shows text and
        // an icon.
        if(nc.navigationEnum == NavigationEnum.LINE) {
            holder.itemText.visibility = View.GONE
            holder.itemImage.visibility = View.GONE
            holder.lineItem.visibility = View.VISIBLE
        }else{
            if(nc.navigationEnum == NavigationEnum.HEAD){
                holder.itemText.visibility = View.VISIBLE
                holder.itemImage.visibility = View.GONE
                holder.lineItem.visibility = View.GONE
                holder.itemText.typeface = Typeface.create("roboto_light", Typeface.NORMAL);
            }else {
                // A num of zero or below marks an entry without an icon, such as the entries
                // numbered -1 to -4 in getNavigationItems.
                if (nc.num <= 0) {
                    holder.itemText.visibility = View.VISIBLE
                    holder.itemImage.visibility = View.GONE
                    holder.lineItem.visibility = View.GONE
                    holder.itemText.typeface = Typeface.create("roboto", Typeface.NORMAL);
                } else {
                    holder.itemText.visibility = View.VISIBLE
                    holder.itemImage.visibility = View.VISIBLE
                    holder.lineItem.visibility = View.GONE
                    holder.itemText.typeface = Typeface.create("roboto", Typeface.NORMAL);
                }
            }
        }

        // Icons are set only for REGULAR entries with num 1 to 6; for example, num 4 gets
        // svg_number_navigation.
        if(nc.navigationEnum == NavigationEnum.REGULAR) {
            if(nc.num != 0) {
                when (nc.num) {
                    1 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_book_navigation
                            )
                        )
                    }
                    2 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_advanced_navigation
                            )
                        )
                    }
                    3 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_favorite_navigation
                            )
                        )
                    }
                    4 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_number_navigation
                            )
                        )
                    }
                    5 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_search_navigation
                            )
                        )
                    }
                    6 -> {
                        holder.itemImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.svg_docs_navigation
                            )
                        )
                    }
                }
            }
        }

        // The ads marker shows only for num -4, the last entry in getNavigationItems. It is hidden
        // on every other bind so that a recycled row loses it.
        if(nc.num == -4){
            holder.adsItem.visibility = View.VISIBLE
        }else{
            holder.adsItem.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return navigationClasses.size
    }
}

/**
 * Builds the menu in display order: entries 1 to 4, a separator, a header, entries 5 and 6, a
 * second separator, then entries -1 to -4. Numbers 1 to 6 match the icon cases in
 * onBindViewHolder.
 */
fun getNavigationItems() : MutableList<NavigationClass> {
    val list = mutableListOf<NavigationClass>()
    // One LINE instance fills both separator positions; the adapter only reads its fields, so both
    // positions render the same way.
    val nc = NavigationClass(0, "", NavigationEnum.LINE)

    list.add(NavigationClass(1, "ПРИКАЗ"))
    list.add(NavigationClass(2, "ПРИЛОЖЕНИЯ"))
    list.add(NavigationClass(3, "ИЗБРАННОЕ"))
    list.add(NavigationClass(4, "ПУНКТЫ"))

    list.add(nc)

    list.add(NavigationClass(0, "Дополнительно", NavigationEnum.HEAD))
    list.add(NavigationClass(5, "ПОИСК"))
    list.add(NavigationClass(6, "ДОКУМЕНТАЦИЯ"))

    list.add(nc)

    list.add(NavigationClass(-1,"Настройки"))
    list.add(NavigationClass(-2,"Оценить приложение"))
    list.add(NavigationClass(-3,"Все приложения автора"))
    list.add(NavigationClass(-4,"Версия без рекламы"))

    return list
}

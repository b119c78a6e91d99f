/*
 * Fills a RecyclerView with a fixed catalogue of AppClass entries picked by a category number,
 * with header rows mixed in among app rows. The constructor builds productClasses once, and
 * nothing changes it afterwards. RecyclerView then calls getItemCount, getItemViewType for each
 * position, onCreateViewHolder with that type, and onBindViewHolder to set the text, the icon and
 * the listener binding. Each entry's isHead flag alone decides which layout a row gets, so
 * getItemViewType and the holder check in onBindViewHolder always agree, since both read the same
 * list.
 */
package ru.valretix.prikaz.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.AppClass
import ru.valretix.prikaz.listeners.OnAppClickListeners

/**
 * appListener is handed to every non-header row through ItemAppViewHolder.bind, and context is
 * used only to reach resources when loading icons. categoryInt is read once, in init, to choose
 * which entries the adapter shows.
 */
class AppsAdapter(
    private var appListener: OnAppClickListeners,
    private var context: Context,
    categoryInt: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter positions index straight into this list, so its order is the on-screen order. Header
     * entries carry id 0 and empty description and package strings.
     */
    private val productClasses: MutableList<AppClass> = ArrayList()

    /**
     * The clear() calls run on a list that was just created, so they remove nothing. A categoryInt
     * other than 0, 1 or 2 matches no branch, which leaves the list empty, so getItemCount returns
     * 0 and no rows appear.
     */
    init {
        when(categoryInt) {
            0 -> {
                productClasses.clear()
                // The last argument is isHead, the flag getItemViewType reads. Category 0 yields 8
                // entries: this header at position 0 and seven app rows at positions 1 to 7.
                productClasses.add(AppClass(0,"Приложения тестирования:","","", true))
                productClasses.add(AppClass(101,"Тестирование частной охраны", "Приложение тестирования частных охранников 4-6 разряда","com.example.appdev.securitytestsmobile",false))
                productClasses.add(AppClass(102,"Ведомственная охрана тесты", "Приложение тестирования работников ведомственной охраны","com.example.appdev.securitytestsmobilevohr",false))
                productClasses.add(AppClass(103,"Электробезопасность тесты", "Приложение тестирования по актуальным категориям электробезопасности","com.example.appdev.electrotests",false))
                productClasses.add(AppClass(104,"Промышленная безопасность тесты", "Приложение тестирования по актуальным категориям промышленной безопасности","com.example.appdev.promtests",false))
                productClasses.add(AppClass(105,"Гражданское оружие тесты", "Приложение тестирования граждан на наличие навыков безопасного обращения с гражданским, охотничьим оружием","com.example.appdev.securitytestsmobilegrgun",false))
                productClasses.add(AppClass(106,"Тестирование инкассаторов", "Приложение тестирования работников Банка РФ, Сбербанка, Росинкаса, ГЦСС (спецсвязи)","com.example.appdev.securitytestsmobileinkas",false))
                productClasses.add(AppClass(107,"Тестирование охраны Газпром", "Приложение тестирования работников охранных подразделений Газпром","com.example.appdev.securitytestsmobilegazprom",false))
            }
            1 -> {
                productClasses.clear()
                // Category 1 puts four headers between groups, giving 15 entries in all. Headers
                // sit at positions 0, 4, 11 and 13, so, for example, position 4 reports
                // TYPE_HEADER and position 5 (id 206) reports TYPE_ITEM.
                productClasses.add(AppClass(0,"Кодексы РФ:","","", true))
                productClasses.add(AppClass(201,"Уголовный кодекс", "Уголовный кодекс Российской Федерации в виде удобного справочника","com.example.appdev.zakonukrf", false))
                productClasses.add(AppClass(203,"КоАП РФ", "Кодекс Российской Федерации об административных правонарушениях в виде удобного справочника","com.example.appdev.zakonkoap", false))
                productClasses.add(AppClass(204,"Уголовно-процессуальный кодекс", "Уголовно-процессуальный кодекс Российской Федерации в виде удобного справочника","com.example.appdev.zakonupk", false))
                productClasses.add(AppClass(0,"Федеральные законы:","","", true))
                productClasses.add(AppClass(206,"ФЗ о национальной гвардии", "Федеральный закон РФ «О войсках национальной гвардии Российской Федерации» в виде удобного справочника","com.example.appdev.zakongvardiya", false))
                productClasses.add(AppClass(207,"ФЗ об оружии", "Федеральный закон РФ «Об оружии» в виде удобного справочника","com.example.appdev.zakonorujie", false))
                productClasses.add(AppClass(208,"ФЗ о ведомственной охране", "Федеральный закон РФ «О ведомственной охране» в виде удобного справочника","com.example.appdev.zakonvohr", false))
                productClasses.add(AppClass(209,"ФЗ о полиции", "Федеральный закон РФ «О полиции» в виде удобного справочника","com.example.appdev.zakonpolice", false))
                productClasses.add(AppClass(211,"ФЗ о государственной охране", "Федеральный закон РФ «О государственной охране» в виде удобного справочника","com.example.appdev.zakongosohrana", false))
                productClasses.add(AppClass(212,"ФЗ о ФСБ", "Федеральный закон РФ «О федеральной службе безопасности» в виде удобного справочника","com.example.appdev.zakonfsb", false))
                productClasses.add(AppClass(0,"Законы РФ:","","", true))
                productClasses.add(AppClass(215,"Закон о частной охране", "Закон «О частной детективной и охранной деятельности в РФ» в виде удобного справочника","com.example.appdev.zakonohrana", false))
                productClasses.add(AppClass(0,"Приказы:","","", true))
                productClasses.add(AppClass(217,"Приказ 664", "Приказ МВД России № 664 от 23.08.2017 в виде удобного справочника","ru.valretix.prikaz", false))
            } // display books
            2 -> {
                productClasses.clear()
                // Category 2 has one header followed by two app rows, 3 entries in all.
                productClasses.add(AppClass(0,"Правила дорожного движения:","","", true))
                productClasses.add(AppClass(301,"ПДД и штрафы РФ", "Удобный и актуальный справочник по правилам дорожного движения РФ, знакам, штрафам","ru.valretix.pdd", false))
                productClasses.add(AppClass(302,"Билеты и экзамен ПДД", "Удобное и функциональное приложение тестирования по актуальным билетам ПДД","ru.valretix.pddexam", false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position is always below getItemCount, because RecyclerView only binds positions that
        // exist in productClasses.
        val ac = productClasses[position]
        // Header rows get only their text and are never given appListener.
        if (holder is HeaderAppViewHolder) {
            holder.headerText.text = ac.name
        } else {
            (holder as ItemAppViewHolder).bind(ac,appListener)
            holder.nameApp.text = ac.name
            holder.fullNameApp.text = ac.smallName
            // the app id selects its icon
            when(ac.id) {
                // Passing null as the theme resolves the drawable without any theme attributes.
                217 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_prikaz, null))
                209 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_police, null))
                211 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_gosohrana, null))
                212 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_fsb, null))
                208 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_vohr, null))
                215 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_ohrana, null))
                216 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_consumer, null))
                206 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_gvardiya, null))
                207 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_orujie, null))
                203 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_koap, null))
                204 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_upk, null))
                201 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_ukrf, null))
                202 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_tkrf, null))
                205 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_const, null))
                103 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_electro, null))
                104 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_prombez, null))
                101 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_ohrana, null))
                106 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_inkass, null))
                102 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_vohr, null))
                105 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_gun, null))
                107 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.ts_gazprom, null))
                301 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_pdd, null))
                302 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_pddexam, null))
                210 -> holder.appImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.mipmap.bk_road, null))
            }
        }
    }

    /**
     * viewType is the value getItemViewType returned for the position being shown, so the two
     * methods must use the same constants. attachToRoot is false because RecyclerView adds the
     * returned view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            // The header layout is inflated into HeaderAppViewHolder, whose headerText is the only
            // view onBindViewHolder sets for header rows.
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.app_header, parent, false)
            holder = HeaderAppViewHolder(view)
        } else {
            // Every non-header type falls through to the item layout, so only TYPE_HEADER needs an
            // explicit test.
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.app_item, parent, false)
            holder = ItemAppViewHolder(view)
        }
        return holder
    }

    /**
     * The type comes only from the entry's isHead flag, never from its id. So a header with id 0
     * and an app row are told apart even though both sit in the same list.
     */
    override fun getItemViewType(position: Int): Int {
        return if (productClasses[ position].isHead) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    /**
     * The count is the full list, headers included. For category 1 it returns 15, not the 11 app
     * rows.
     */
    override fun getItemCount(): Int {
        return productClasses.size
    }

    /**
     * These values only need to differ from each other. They are compared in onCreateViewHolder
     * and returned from getItemViewType, and both methods sit in this class.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}

/*
 * Checks the text rules behind search and filtering. cleanScope strips footnote markers, both
 * highlight functions wrap each match in an orange font tag, and ContentComparator orders contents
 * by entry kind. The ContentAdapter and ArticleAdapter filters narrow the list they were given.
 * The adapter tests read the same list object they passed in, so they rely on filterData changing
 * that list in place.
 */
package ru.valretix.prikaz.rules

import android.content.Context
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.ArticleAdapter
import ru.valretix.prikaz.adapters.ContentAdapter
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.ContentComparator
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.listeners.OnContentClickListener
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Footnote cleaning, highlighting, the contents order and the list filters. */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * The markup both highlight functions and the contents filter put around a match.
     */
    private fun mark(s: String) = "<font color='#FFB300'>$s</font>"

    @Test
    fun cleanScopeRemovesNumberedMarkersInTurn() {
        assertEquals("Запись внесена.", ServiceClass.cleanScope("Запись [1] внесена [2]."))
        // [2] goes after [1] has been removed, but stays when no [1] comes before it.
        assertEquals("Запись [2].", ServiceClass.cleanScope("Запись [2]."))
    }

    @Test
    fun highlightWrapsEveryMatchOnce() {
        // Run aside with a time limit: a scan that re-reads its own markup never ends.
        val aside = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
        for (highlight in listOf(ServiceClass::replaceSearchHTML, ServiceClass::replaceSearchHardHTML)) {
            // Each call runs on the daemon thread and fails after 5 seconds, so an endless scan
            // fails the test instead of hanging it. The daemon flag lets the JVM exit with that
            // thread still stuck.
            fun hl(find: String, text: String, anyCase: Boolean = true) =
                aside.submit<String> { highlight(find, text, anyCase) }.get(5, TimeUnit.SECONDS)
            // With anyCase the capitalised word is wrapped too, keeping its case. In журналы only
            // the matched part is wrapped and the ending stays outside.
            assertEquals("${mark("Журнал")} и ${mark("журнал")}ы", hl("журнал", "Журнал и журналы"))
            // With anyCase false only the exact-case match is wrapped.
            assertEquals("Журнал и ${mark("журнал")}ы", hl("журнал", "Журнал и журналы", false))
            // The query equals a word of the markup itself, which is the case the time limit
            // guards: it must still be wrapped once.
            assertEquals(mark("font"), hl("font", "font"))
            // An empty query, or one longer than the text, returns the text unchanged.
            assertEquals("abc", hl("", "abc"))
            assertEquals("abc", hl("abcd", "abc"))
        }
    }

    @Test
    fun comparatorOrdersByKindAndKeepsQueryOrder() {
        fun row(name: String, init: ContentClass.() -> Unit = {}) = ContentClass().apply { this.name = name; init() }
        val list = listOf(row("a"), row("head") { isHead = true }, row("fixed") { isFixed = true },
            row("part") { isPart = true }, row("favHead") { isHead = true; isFixHead = true }, row("b"))
        // Order: favourites header, fixed articles, other headers, then the rest. The stable sort
        // keeps a, part and b as given, so parts are not split from articles.
        assertEquals(listOf("favHead", "fixed", "head", "a", "part", "b"), list.sortedWith(ContentComparator()).map { it.name })
    }

    @Test
    fun contentFilterAddsHeadersForItsMatches() {
        // Set up as the app does: copy the databases, fix article 3, load contents, and give the
        // mutable list to the adapter.
        DBServiceClass.phantomCreateDb(ctx)
        DBServiceClass.addFixContent(ctx, "art-3")
        val shown = DBServiceClass.getContents(ctx).toMutableList()
        val all = shown.map { it.name }
        val adapter = ContentAdapter(object : OnContentClickListener {
            override fun onItemClick(item: ContentClass) {}
        }, ctx, shown)

        // ЕНИ matches Назначение, Ведение and Хранение regardless of case. Article 3 shows only
        // under the favourites header, the others under a Разделы: header, and parts and Главы:
        // are dropped.
        adapter.filterData("ЕНИ")
        assertEquals(listOf("Избранные разделы:", "Ведение журнала", "Разделы:", "Назначение справочника", "Хранение документов"),
            shown.map { it.name })
        // name stays bare, while searchName gets the number prefix and the mark around the match
        // as written in the text.
        assertEquals("1. Назнач${mark("ени")}е справочника", shown[3].searchName)

        adapter.filterData("журн")
        assertEquals(listOf("Избранные разделы:", "Ведение журнала"), shown.map { it.name })
        adapter.filterData("нет такого")
        // With no match no header is kept either, so the list is empty.
        assertEquals(0, adapter.itemCount)

        // An empty query restores the full list and resets searchName to plain text.
        adapter.filterData("")
        assertEquals(all, shown.map { it.name })
        assertEquals("1. Назначение справочника", shown.single { it.guid == "art-1" }.searchName)
    }

    @Test
    fun pointsFilterCountsMatchesMostFirst() {
        val points = DBServiceClass.getPointsByArticleId(ctx, 3)
        val shown = points.toMutableList()
        val adapter = ArticleAdapter(object : OnPointClickListeners {
            override fun onItemClick(item: PointClass) {}
        }, ctx, shown)

        adapter.filterData("  ПИС ")
        // Points sort by mathCount, most first: point 5 has two matches and 4.1 has one, and
        // points without a match are dropped.
        assertEquals(listOf("5" to 2, "4.1" to 1), shown.map { it.textNum to it.mathCount })
        adapter.filterData("нет такого")
        assertEquals(0, adapter.itemCount)
        adapter.filterData("")
        assertEquals(points, shown)
        // Clearing restores the original order and resets every mathCount to -1.
        assertEquals(listOf(-1, -1, -1), shown.map { it.mathCount })

        // A reload with a blank query ends the search: point 5 shows whole, not as an excerpt.
        adapter.filterData("описью")
        // swapFilter replaces the data with a fresh load under the given query; the blank query
        // must end the search left by описью.
        adapter.swapFilter(DBServiceClass.getPointsByArticleId(ctx, 3), "")
        // A real holder is created and bound at position 2 to read the text as the list would show
        // it.
        val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(ctx, R.style.AppTheme)), 0)
        adapter.bindViewHolder(holder, 2)
        val text = holder.itemView.findViewById<TextView>(R.id.pointText).text.toString()
        assertTrue(text, text.startsWith("5. Записи"))
    }
}

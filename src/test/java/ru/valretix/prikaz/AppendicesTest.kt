/*
 * Tests the appendix screens: the list screen is built, a row is tapped, and the intent it started
 * is used to build PenaltyActivity, whose tab bar and pages show the appendix HTML. An appendix
 * with a reverse side gets two tabs; one without has its tab bar hidden and a single page.
 */
package ru.valretix.prikaz

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.valretix.prikaz.activities.PenaltyActivity
import ru.valretix.prikaz.activities.SignContentsActivity

@RunWith(RobolectricTestRunner::class)
class AppendicesTest {

    /** Opens the appendix list, checks the row's texts and taps it; returns the appendix screen. */
    private fun openAppendix(position: Int, head: String, name: String): PenaltyActivity {
        val list = Robolectric.buildActivity(SignContentsActivity::class.java).setup().get()
        idleMain()
        assertEquals("Приложения", list.supportActionBar!!.title)
        val row = row(list.findViewById(R.id.signRecyclerView), position)
        assertEquals(head, row.findViewById<TextView>(R.id.headAdvancedTextView).text)
        assertEquals(name, row.findViewById<TextView>(R.id.nameAdvancedTextView).text)
        row.performClick()
        // Building from the started intent hands PenaltyActivity the same extras the row click put
        // there.
        val appendix = Robolectric.buildActivity(PenaltyActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idleMain()
        assertEquals(head, appendix.supportActionBar!!.title)
        assertEquals(name, appendix.supportActionBar!!.subtitle)
        return appendix
    }

    /** The HTML each page's WebView was given, in page order. */
    private fun pages(appendix: PenaltyActivity) = appendix.supportFragmentManager.fragments
        .map { shadowOf(it.requireView() as WebView).lastLoadDataWithBaseURL }

    @Test
    fun appendixShowsMainTextAndReverseSide() {
        // Row 0 is the appendix that has a reverse side.
        val appendix = openAppendix(0, "Приложение № 1", "Форма журнала учёта")
        val tabs = appendix.findViewById<TabLayout>(R.id.penaltyContentsTab)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(listOf("Основной текст", "Оборотная сторона"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Selecting the second tab must move the pager to page index 1.
        tabs.getTabAt(1)!!.select()
        idleMain()
        assertEquals(1, appendix.findViewById<ViewPager>(R.id.penaltyContentsPager).currentItem)
        // Destructuring needs at least two fragments, so a missing reverse page fails here.
        val (main, reverse) = pages(appendix)
        // The asset base URL lets the HTML refer to files under the app's assets.
        assertEquals("file:///android_asset/", main.baseUrl)
        assertTrue(main.data.startsWith("<h3>Форма журнала учёта</h3><table"))
        assertTrue(reverse.data.contains("Отметки о проверке журнала"))
    }

    @Test
    fun appendixWithoutInfoHasOnlyMainPage() {
        val appendix = openAppendix(1, "Приложение № 2", "Форма описи документов")
        assertEquals(View.GONE, appendix.findViewById<TabLayout>(R.id.penaltyContentsTab).visibility)
        // The adapter holds one page, and single() below also fails if a second fragment exists.
        assertEquals(1, appendix.findViewById<ViewPager>(R.id.penaltyContentsPager).adapter!!.count)
        assertTrue(pages(appendix).single().data.contains("<li>Количество листов</li>"))
    }
}

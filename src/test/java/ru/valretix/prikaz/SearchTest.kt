/*
 * Drives SearchActivity under Robolectric and checks what the user sees. It covers the toolbar
 * title and subtitle, the result rows ordered by hit count, the highlighted words in an excerpt
 * and the point dialog opened by a row click. It also covers the empty-query and no-match states
 * and the result text size after a font choice from the menu. Each test builds its own activity
 * and reads views only after idleMain.
 */
package ru.valretix.prikaz

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.valretix.prikaz.activities.SearchActivity
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.PointDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** The words shown highlighted in [text]. */
    private fun highlighted(text: CharSequence) = (text as Spanned).let { s ->
        s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() }
    }

    @Test
    fun searchListsPointsByHitsAndOpensDialog() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idleMain()
        assertEquals("Поиск", activity.supportActionBar!!.title)
        search(activity, "Журнал")
        assertEquals("«Журнал»", activity.supportActionBar!!.subtitle)
        val recycler = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        assertEquals(View.VISIBLE, recycler.visibility)
        // Binds one row view per adapter position, so the next assertions compare whole lists and
        // check both order and count: exactly three points contain the word.
        val rows = (0 until recycler.adapter!!.itemCount).map { row(recycler, it) }
        // Rows are ordered by hit count, most first. Point 4 has three matches, point 3 two and
        // point 1.1 one, as the counter labels on the next line confirm.
        assertEquals(listOf("Пункт 4", "Пункт 3", "Пункт 1.1"), rows.map { it.findViewById<TextView>(R.id.nameTextView).text.toString() })
        assertEquals(listOf("Совпадений: 3", "Совпадений: 2", "Совпадений: 1"), rows.map { it.findViewById<TextView>(R.id.searchCountUnderText).text.toString() })
        // The query was typed capitalised, yet both the capitalised hit and the lower-case ones
        // are spanned. So matching ignores case, while the spans cover the text as written.
        assertEquals(listOf("Журнал", "журнал", "журнал"), highlighted(rows[0].findViewById<TextView>(R.id.searchDataText).text))

        rows[1].performClick()
        idleMain()
        // The cast fails if no fragment carries this tag, and requireDialog throws if the fragment
        // has no dialog.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("POINT_DIALOG_TAG") as PointDialog).requireDialog()
        assertEquals("Пункт 3", dialog.findViewById<TextView>(R.id.pointDialogName).text)
        // The dialog shows point 3 with the same highlighting: two spans, matching its count of 2
        // in the list.
        assertEquals(listOf("журнал", "журнал"), highlighted(dialog.findViewById<TextView>(R.id.pointDialogData).text))
    }

    @Test
    fun emptyFieldNoMatchAndFontSize() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idleMain()
        val recycler = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        // A search press on an empty field neither leaves the progress bar shown nor sets a
        // subtitle.
        activity.findViewById<View>(R.id.searchViewBtn).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBarSearch).visibility)
        assertNull(activity.supportActionBar!!.subtitle)

        search(activity, "космос")
        // A word found nowhere swaps the list for the nothingSearch view.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nothingSearch).visibility)
        assertEquals(View.GONE, recycler.visibility)

        // Searching again after a miss must bring the rows back, since row 0 is read after the
        // font change.
        search(activity, "опись")
        // Picking the first entry of the font dialog stores 1. SettingsActivityTest shows that
        // getTextSizeSetting turns 1 into 14.
        shadowOf(activity).clickMenuItem(R.id.action_search_font)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(1, ServiceClass.getSharedPrefInt(activity.getString(R.string.FONT_SIZE_PREF), activity))
        val data = row(recycler, 0).findViewById<TextView>(R.id.searchDataText)
        // textSize is in pixels, so 14 is scaled by scaledDensity before comparing, with 0.01 of
        // tolerance for float rounding.
        assertEquals(14f * activity.resources.displayMetrics.scaledDensity, data.textSize, 0.01f)
    }
}

/*
 * Robolectric tests for the point-number search screen. A number is typed through the shared
 * search helper, which waits until the progress bar hides, and the tests then check the subtitle,
 * the result rows, the point dialog, the jump to the point's article, the empty-input and no-match
 * states, the font menu and the close button. Result rows are bound through the shared row helper,
 * and the dialog is looked up by its fragment tag after the main looper is drained.
 */
package ru.valretix.prikaz

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.activities.NumberActivity
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.PointDialog

@RunWith(RobolectricTestRunner::class)
class NumberSearchTest {

    @Test
    fun numberListsPointOpensDialogAndArticle() {
        val activity = Robolectric.buildActivity(NumberActivity::class.java).setup().get()
        // Drains the work posted during setup before the title is read.
        idleMain()
        assertEquals("Найти пункт", activity.supportActionBar!!.title)
        // The query keeps its surrounding spaces in the subtitle yet still finds point 1.1. The
        // subtitle therefore quotes the query unchanged, while the lookup ignores the spaces.
        search(activity, " 1.1 ")
        assertEquals("« 1.1 »", activity.supportActionBar!!.subtitle)
        val recycler = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        assertEquals(View.VISIBLE, recycler.visibility)
        // Exactly one row matches 1.1.
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = row(recycler, 0)
        assertEquals("Пункт 1.1", row.findViewById<TextView>(R.id.pointTextView).text.toString())
        // Here the heading has no "Раздел" prefix, unlike the favourites rows, which are built
        // with the same view ids.
        assertEquals("1. Назначение справочника", row.findViewById<TextView>(R.id.headFavoritePoint).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.pointFavoriteDataText).text.startsWith("1.1. Каждая служебная запись"))

        row.performClick()
        idleMain()
        val dialog = activity.supportFragmentManager.findFragmentByTag("POINT_DIALOG_TAG") as PointDialog
        assertEquals("Пункт 1.1", dialog.requireDialog().findViewById<TextView>(R.id.pointDialogName).text)
        assertTrue(dialog.requireDialog().findViewById<TextView>(R.id.pointDialogData).text.contains("вносится в журнал"))
        dialog.dismiss()
        idleMain()

        // The article icon on the same bound row starts ArticlesActivity for the point's article;
        // this is separate from the row tap, which opened the dialog.
        row.findViewById<View>(R.id.partPointImage).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArticlesActivity::class.java.name, started.component!!.className)
        assertEquals("art-1", (started.getSerializableExtra(ArticlesActivity.ARTICLE_EXTRA) as ContentSendClass).guid)
    }

    @Test
    fun emptyFieldNoMatchCloseAndFontSize() {
        val activity = Robolectric.buildActivity(NumberActivity::class.java).setup().get()
        idleMain()
        val recycler = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        val nothing = activity.findViewById<View>(R.id.nothingSearch)
        // An empty field starts nothing: no progress, no subtitle.
        activity.findViewById<EditText>(R.id.editTextView).setText("  ")
        activity.findViewById<View>(R.id.searchViewBtn).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBarSearch).visibility)
        assertNull(activity.supportActionBar!!.subtitle)

        // A number with no point shows the nothing panel in place of the list, and the subtitle
        // quotes the query even without a match.
        search(activity, "99")
        assertEquals(View.VISIBLE, nothing.visibility)
        assertEquals(View.GONE, recycler.visibility)
        assertEquals("«99»", activity.supportActionBar!!.subtitle)

        // Query 3 must produce a row, so that the font check below has a row to bind.
        search(activity, "3")
        assertEquals(View.VISIBLE, recycler.visibility)
        // Calls the menu handler directly with a fake item rather than going through the toolbar.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_search_font))
        val fonts = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Index 2 is stored as 3 and maps to 20 sp, checked on a freshly bound row.
        fonts.listView.performItemClick(null, 2, 2)
        assertEquals(3, ServiceClass.getSharedPrefInt(activity.getString(R.string.FONT_SIZE_PREF), activity))
        val data = row(recycler, 0).findViewById<TextView>(R.id.pointFavoriteDataText)
        assertEquals(20f * activity.resources.displayMetrics.scaledDensity, data.textSize, 0.01f)

        // Closing clears the field, hides the results and shows the nothing panel. It sets the
        // subtitle to an empty string, not to null as on a fresh screen.
        activity.findViewById<View>(R.id.closeViewBtn).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.editTextView).text.toString())
        assertEquals(View.GONE, recycler.visibility)
        assertEquals(View.VISIBLE, nothing.visibility)
        assertEquals("", activity.supportActionBar!!.subtitle)
    }
}

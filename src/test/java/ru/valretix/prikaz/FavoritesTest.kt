/*
 * Robolectric tests for the favourites screen. Points are starred through DBServiceClass before
 * launch, then the tests check row text, the point dialog, the jump to an article, unstarring from
 * a row, reloading after a return to the screen, the font menu and the clear-all confirmation.
 * openWith creates the databases first, as the launcher does, because starring writes into them,
 * and only then builds FavoriteActivity. Rows are bound with the shared row helper, so each
 * rowTexts call reads the adapter's current data rather than stale views.
 */
package ru.valretix.prikaz

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.activities.FavoriteActivity
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.PointDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    /** Creates the databases as the launcher does, stars the points, then opens the favourites. */
    private fun openWith(vararg guids: String): ActivityController<FavoriteActivity> {
        val context = RuntimeEnvironment.getApplication()
        // Must run before any starring, since favourites are written into databases that exist
        // only after this call.
        DBServiceClass.phantomCreateDb(context)
        // Each write must report success; otherwise the later row assertions would test a list
        // that was never filled.
        guids.forEach { assertTrue(DBServiceClass.setFavoritePoint(true, context, it)) }
        return Robolectric.buildActivity(FavoriteActivity::class.java).setup().also { idleMain() }
    }

    /**
     * Joins each row's point label and section heading with " | ", so one list of strings checks
     * both order and section.
     */
    private fun rowTexts(recycler: RecyclerView) = (0 until recycler.adapter!!.itemCount).map {
        val row = row(recycler, it)
        row.findViewById<TextView>(R.id.pointTextView).text.toString() + " | " + row.findViewById<TextView>(R.id.headFavoritePoint).text
    }

    @Test
    fun favouritesOpenDialogAndArticleAndStarsRemove() {
        val activity = openWith("pt-4", "pt-1-1").get()
        assertEquals("Избранное", activity.supportActionBar!!.title)
        val recycler = activity.findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        // Point 1.1 comes first although pt-4 was starred first, so the rows are not listed in
        // starring order.
        assertEquals(listOf("Пункт 1.1 | Раздел 1. Назначение справочника", "Пункт 4 | Раздел 3. Ведение журнала"), rowTexts(recycler))

        row(recycler, 1).performClick()
        idleMain()
        // The dialog is found by the tag the screen shows it under. requireDialog fails if the
        // fragment has no dialog yet, which is why the main looper is drained first.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("POINT_DIALOG_TAG") as PointDialog).requireDialog()
        assertEquals("Пункт 4", dialog.findViewById<TextView>(R.id.pointDialogName).text)
        assertTrue(dialog.findViewById<TextView>(R.id.pointDialogData).text.contains("Журнал ведётся в одном экземпляре"))
        // Unstars point 4 inside the dialog; once the dialog is dismissed and posted work runs,
        // the list holds only point 1.1.
        dialog.findViewById<View>(R.id.starImageButton).performClick()
        dialog.dismiss()
        idleMain()
        assertEquals(listOf("Пункт 1.1 | Раздел 1. Назначение справочника"), rowTexts(recycler))

        row(recycler, 0).findViewById<View>(R.id.partPointImage).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArticlesActivity::class.java.name, started.component!!.className)
        // The started intent carries a ContentSendClass whose guid names the article of point 1.1.
        assertEquals("art-1", (started.getSerializableExtra(ArticlesActivity.ARTICLE_EXTRA) as ContentSendClass).guid)

        row(recycler, 0).findViewById<View>(R.id.starPointImage).performClick()
        assertEquals("Пункт убран из избранного", ShadowToast.getTextOfLatestToast())
        // Removing the last favourite hides the list and shows the empty panel in its place, and
        // the database no longer holds the point.
        assertEquals(View.GONE, recycler.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nothingFavoritePanel).visibility)
        assertFalse(DBServiceClass.isPointFavorite(activity, "pt-1-1"))
    }

    @Test
    fun returnReloadsFontSizeAppliesClearAllEmpties() {
        val controller = openWith("pt-2")
        val activity = controller.get()
        val recycler = activity.findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        // A point starred on another screen shows once the user comes back.
        controller.pause().stop()
        DBServiceClass.setFavoritePoint(true, activity, "pt-7")
        controller.restart().resume()
        idleMain()
        assertEquals(listOf("Пункт 2 | Раздел 1. Назначение справочника", "Пункт 7 | Раздел 4. Хранение документов"), rowTexts(recycler))

        shadowOf(activity).clickMenuItem(R.id.action_favorite_font)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals(3, ServiceClass.getSharedPrefInt(activity.getString(R.string.FONT_SIZE_PREF), activity))
        val data = row(recycler, 0).findViewById<TextView>(R.id.pointFavoriteDataText)
        // 20 sp is converted to pixels through scaledDensity; 0.01 absorbs float rounding.
        assertEquals(20f * activity.resources.displayMetrics.scaledDensity, data.textSize, 0.01f)

        shadowOf(activity).clickMenuItem(R.id.action_favorite_clear)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The title sits in AppCompat's alertTitle view, not in the platform message view.
        assertEquals("Очистить избранное?", confirm.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("Список избранного очищен", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, recycler.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nothingFavoritePanel).visibility)
        // Clearing must also empty the stored favourites, not just the visible list.
        assertTrue(DBServiceClass.getAllFavoritePoints(activity).isEmpty())
    }
}

/*
 * Robolectric tests of the contents screen. The visible row texts, headers included, are read top
 * to bottom and compared with the expected list as search, favourites, voice input and recreation
 * change it. Rows without a nameContentText view are TextViews themselves, which is why rows reads
 * either. The favourite state set in one step carries into the next, so the order of steps within
 * a test matters.
 */
package ru.valretix.prikaz

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.activities.ContentsActivity
import ru.valretix.prikaz.activities.NumberActivity
import ru.valretix.prikaz.classes.ContentSendClass

/** The contents screen. */
@RunWith(RobolectricTestRunner::class)
class ContentsActivityTest {

    private fun start() = start(ContentsActivity::class.java)

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.contentsRecyclerView)

    /** The texts the user sees in the list, top to bottom. */
    private fun rows(activity: Activity) = (0 until list(activity).adapter!!.itemCount).map { i ->
        val view = row(list(activity), i)
        (view.findViewById<TextView>(R.id.nameContentText) ?: view as TextView).text.toString()
    }

    /**
     * Finds a row by the text it shows, so texts must be unique in the list.
     */
    private fun rowOf(activity: Activity, text: String) = row(list(activity), rows(activity).indexOf(text))

    @Test
    fun listsFiltersFixesAndOpensArticles() {
        val activity = start()
        assertEquals("Содержание", activity.supportActionBar!!.title)
        assertEquals("С последними изменениями от May 17, 2023", activity.findViewById<TextView>(R.id.changesText).text)
        val all = listOf("Главы:", "I. Общие положения", "1. Назначение справочника", "2. Основные понятия",
            "II. Порядок учёта", "3. Ведение журнала", "4. Хранение документов")
        // Chapters and their articles appear together in one list under the Главы: header.
        assertEquals(all, rows(activity))

        // Search from the menu, then fix the article found
        shadowOf(activity).clickMenuItem(R.id.action_search)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchLayout).visibility)
        val search = activity.findViewById<EditText>(R.id.searchText)
        // The upper-case query finds the lower-case журнала, so search ignores case, and the
        // results get their own header.
        search.setText("ЖУРН")
        assertEquals(listOf("Разделы:", "3. Ведение журнала"), rows(activity))
        // Fixing the found article moves it under the favourites header at once, even while
        // searching.
        rowOf(activity, "3. Ведение журнала").findViewById<View>(R.id.fixView).performClick()
        assertEquals("Раздел добавлен в избранное", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Избранные разделы:", "3. Ведение журнала"), rows(activity))

        search.setText("нет такого")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nothingPanel).visibility)
        // With no match, the list is hidden and the empty panel is shown in its place.
        assertEquals(View.GONE, list(activity).visibility)

        // Clearing twice closes the search; the fixed article heads the full list
        activity.findViewById<View>(R.id.clearButton).performClick()
        activity.findViewById<View>(R.id.clearButton).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.searchLayout).visibility)
        assertEquals(View.VISIBLE, list(activity).visibility)
        // While it is fixed, article 3 no longer appears under chapter II.
        assertEquals(listOf("Избранные разделы:", "3. Ведение журнала", "Главы:", "I. Общие положения",
            "1. Назначение справочника", "2. Основные понятия", "II. Порядок учёта", "4. Хранение документов"),
            rows(activity))

        rowOf(activity, "3. Ведение журнала").findViewById<View>(R.id.fixView).performClick()
        assertEquals("Раздел убран из избранного", ShadowToast.getTextOfLatestToast())
        // Unfixing restores the original order exactly.
        assertEquals(all, rows(activity))

        rowOf(activity, "2. Основные понятия").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ArticlesActivity::class.java.name, opened.component!!.className)
        // The opened article is identified by its guid, art-2 for the second article.
        assertEquals("art-2", (opened.getSerializableExtra(ArticlesActivity.ARTICLE_EXTRA) as ContentSendClass).guid)

        shadowOf(activity).clickMenuItem(R.id.action_advanced)
        assertEquals(NumberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun voiceFillsTheFieldOrToastsWithoutRecogniser() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_search)
        activity.findViewById<View>(R.id.voiceButton).performClick()
        // The voice button asks the recogniser for a result; when it replies RESULT_OK with two
        // candidates, the first one fills the field and runs the search.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("хранение", "хранения")))
        assertEquals("хранение", activity.findViewById<EditText>(R.id.searchText).text.toString())
        assertEquals(listOf("Разделы:", "4. Хранение документов"), rows(activity))

        // No recogniser installed: the start fails and the user is told so
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<View>(R.id.voiceButton).performClick()
        assertEquals("Распознавание речи на этом устройстве недоступно", ShadowToast.getTextOfLatestToast())
        // Nothing was started, so no request for a result is pending.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun openSearchSurvivesRecreation() {
        val controller = Robolectric.buildActivity(ContentsActivity::class.java).setup()
        idleMain()
        shadowOf(controller.get()).clickMenuItem(R.id.action_search)
        controller.get().findViewById<EditText>(R.id.searchText).setText("понят")
        // recreate destroys and rebuilds the activity through saved state, so the open search and
        // its query must be restored.
        val activity = controller.recreate().get()
        idleMain()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchLayout).visibility)
        // While search is open, the toolbar's search item stays hidden after recreation too.
        assertFalse(activity.findViewById<Toolbar>(R.id.search_toolbar).menu.findItem(R.id.action_search).isVisible)
        assertEquals(listOf("Разделы:", "2. Основные понятия"), rows(activity))
    }
}

/*
 * openArticle builds ArticlesActivity with a ContentSendClass extra and polls through waitUntil
 * until background loading fills the drawer list. tapPoint then clicks a bound drawer row and
 * finds the dialog by its fragment tag. The tests check that the word typed in the article search
 * field is coloured in the dialog text, that share and copy carry the point text, and that the
 * star button updates the database, its own icon and the drawer row. Both fields are replaced
 * after recreation, so later lookups use the new activity.
 */
package ru.valretix.prikaz

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.services.DBServiceClass

/** The point dialog, opened from an article's points drawer. */
@RunWith(RobolectricTestRunner::class)
class PointDialogTest {

    /**
     * Kept so a test can recreate the activity; activity is then reassigned from it.
     */
    private lateinit var controller: ActivityController<ArticlesActivity>
    private lateinit var activity: ArticlesActivity

    private fun openArticle(id: Int) {
        // The extra is built from one number: id 3 gives guid art-3 and "3" as the next field.
        val intent = Intent().putExtra(ArticlesActivity.ARTICLE_EXTRA, ContentSendClass(id, "art-$id", "$id", ""))
        controller = Robolectric.buildActivity(ArticlesActivity::class.java, intent).setup()
        activity = controller.get()
        // Drawer rows come from background work, so the test polls until the adapter reports a
        // row; a missing adapter counts as zero rows.
        waitUntil { (drawerList().adapter?.itemCount ?: 0) > 0 }
    }

    private fun drawerList() = activity.findViewById<RecyclerView>(R.id.articlesNavigationRecycler)

    private fun pointRow(i: Int) = row(drawerList(), i)

    /** Taps point row [i] and returns the dialog it opens. */
    private fun tapPoint(i: Int): AlertDialog {
        pointRow(i).performClick()
        idleMain()
        return shownDialog()
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells which star
     * icon is shown.
     */
    private fun starIcon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    /**
     * The fragment is looked up by tag on every call, so after recreation this finds the restored
     * one. The cast to AlertDialog gives access to its neutral button.
     */
    private fun shownDialog() = (activity.supportFragmentManager.findFragmentByTag("POINT_DIALOG_TAG") as DialogFragment).dialog as AlertDialog

    @Test
    fun showsHighlightedPointSharesCopiesAndStars() {
        openArticle(3)
        // Typing the search word before opening the dialog makes the dialog colour that word
        // wherever it occurs.
        activity.findViewById<EditText>(R.id.searchArticleText).setText("журнал")
        val dialog = tapPoint(0)
        assertEquals("Пункт 4", dialog.findViewById<TextView>(R.id.pointDialogName)!!.text)
        val data = dialog.findViewById<TextView>(R.id.pointDialogData)!!.text as Spanned
        val point = "4. Журнал ведётся в одном экземпляре. Листы журнала нумеруются, а сам журнал прошивается."
        assertEquals(point, data.toString().trim())
        val marked = data.getSpans(0, data.length, ForegroundColorSpan::class.java)
            .map { data.subSequence(data.getSpanStart(it), data.getSpanEnd(it)).toString() }
        // Matching ignores case: "Журнал" and both lowercase occurrences each get their own span.
        assertEquals(listOf("Журнал", "журнал", "журнал"), marked)

        dialog.findViewById<View>(R.id.shareImageButton)!!.performClick()
        // Sharing starts a chooser, and the actual send intent sits in its EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(point, shared.getStringExtra(Intent.EXTRA_TEXT)!!.trim())
        assertEquals("Приказ 664", shared.getStringExtra(Intent.EXTRA_SUBJECT))

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals("Текст успешно скопирован в буфер обмена", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(point, clipboard.primaryClip!!.getItemAt(0).text.toString().trim())
        // Copying leaves the dialog open.
        assertTrue(dialog.isShowing)

        val star = dialog.findViewById<View>(R.id.starImageButton)!!
        assertEquals(R.drawable.svg_unfavorite, starIcon(star))
        star.performClick()
        assertEquals("Пункт добавлен в избранное", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.svg_favorite, starIcon(star))
        assertTrue(DBServiceClass.isPointFavorite(activity, "pt-4"))
        // The drawer list behind the dialog shows the new star
        assertEquals(R.drawable.svg_star, starIcon(pointRow(0).findViewById(R.id.favoriteButton)))
    }

    @Test
    fun favouritePointWithFootnoteShowsCleanTextAndUnstars() {
        openArticle(1)
        // Stars point 2 from its drawer row first, so the dialog opens in the favourite state.
        pointRow(2).findViewById<View>(R.id.favoriteButton).performClick()
        val dialog = tapPoint(2)
        assertEquals("Пункт 2", dialog.findViewById<TextView>(R.id.pointDialogName)!!.text)
        // The dialog shows only the point sentence, trimmed, with nothing after it.
        assertEquals("2. Ответственный сотрудник ежедневно проверяет полноту записей.",
            dialog.findViewById<TextView>(R.id.pointDialogData)!!.text.toString().trim())

        val star = dialog.findViewById<View>(R.id.starImageButton)!!
        assertEquals(R.drawable.svg_favorite, starIcon(star))
        star.performClick()
        assertEquals("Пункт убран из избранного", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.svg_unfavorite, starIcon(star))
        assertFalse(DBServiceClass.isPointFavorite(activity, "pt-2"))
    }

    @Test
    fun starKeepsItsStateWhenTheScreenTurns() {
        openArticle(3)
        tapPoint(0).findViewById<View>(R.id.starImageButton)!!.performClick()
        // recreate() rebuilds the activity as a rotation does, and the fragment manager restores
        // the dialog, which must show the star state again.
        activity = controller.recreate().get()
        idleMain()
        val star = shownDialog().findViewById<View>(R.id.starImageButton)!!
        assertEquals(R.drawable.svg_favorite, starIcon(star))
        star.performClick()
        // The star in the restored dialog still works: one tap removes pt-4 from the favourites.
        assertFalse(DBServiceClass.isPointFavorite(activity, "pt-4"))
    }
}

/*
 * Robolectric tests of the article reader. Each test builds ArticlesActivity from an intent
 * carrying a ContentSendClass, as the contents screen would, then waits until the drawer of points
 * has rows, because they load after setup. The helpers read drawer rows, the text of a pager page
 * and the drawer state. With them the tests check tabs, titles, the font and error menus, point
 * search, favourites, footnote links and the full-screen setting. Preferences and favourites
 * persist between steps within a test, so the order of steps inside a test matters.
 */
package ru.valretix.prikaz

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

/** Reading an article. */
@RunWith(RobolectricTestRunner::class)
class ArticlesActivityTest {

    /** Opens the article as ContentsActivity does and waits for its points to load. */
    private fun open(id: Int, name: String): ArticlesActivity {
        // The guid is art-<id> and the textNum is the id itself; the error-mail subject later
        // shows the guid of the page on screen.
        val extra = ContentSendClass(id, "art-$id", "$id", name)
        val intent = Intent().putExtra(ArticlesActivity.ARTICLE_EXTRA, extra)
        val activity = Robolectric.buildActivity(ArticlesActivity::class.java, intent).setup().get()
        // Points fill in after setup, so opening waits until the drawer has at least one row.
        waitUntil { points(activity).isNotEmpty() }
        return activity
    }

    private fun drawerList(activity: ArticlesActivity) = activity.findViewById<RecyclerView>(R.id.articlesNavigationRecycler)

    private fun pointRow(activity: ArticlesActivity, i: Int) = row(drawerList(activity), i)

    /** The point rows of the drawer, as the user reads them. */
    private fun points(activity: ArticlesActivity) = (0 until (drawerList(activity).adapter?.itemCount ?: 0)).map {
        pointRow(activity, it).findViewById<TextView>(R.id.pointText).text.toString()
    }

    private fun page(activity: ArticlesActivity, position: Int): TextView {
        val pager = activity.findViewById<ViewPager>(R.id.articlesPager)
        // instantiateItem yields the pager's fragment for that position, so any page can be read
        // by index.
        val fragment = pager.adapter!!.instantiateItem(pager, position) as Fragment
        return fragment.requireView().findViewById(R.id.articleText)
    }

    private fun drawerOpen(activity: ArticlesActivity): Boolean {
        val drawer = activity.findViewById<DrawerLayout>(R.id.articlesDrawer)
        // Opening and closing the drawer animate, so it is settled before its state is read.
        settle(drawer)
        return drawer.isDrawerOpen(GravityCompat.END)
    }

    @Test
    fun readsArticlesByTabAndUsesTheMenu() {
        val activity = open(3, "Ведение журнала")
        val tabs = activity.findViewById<TabLayout>(R.id.articlesTab)
        assertEquals(listOf("Раздел 1", "Раздел 2", "Раздел 3", "Раздел 4"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Each tab is one article, numbered from 1, so article 3 opens on page index 2.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.articlesPager).currentItem)
        // The title is the chapter holding the article, and the subtitle is the article's name.
        assertEquals("II. Порядок учёта", activity.supportActionBar!!.title)
        assertEquals("Ведение журнала", activity.supportActionBar!!.subtitle)
        val text = page(activity, 2).text.toString()
        // A page starts with the article heading and a blank line, followed by its points in
        // order.
        assertTrue(text, text.startsWith("3. Ведение журнала\n\n4. Журнал ведётся в одном экземпляре."))
        assertTrue(text, text.contains("5. Записи не реже одного раза в месяц сверяются с описью документов."))
        // With the full-screen preference unset, the window is not full screen.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)

        tabs.getTabAt(0)!!.select()
        assertEquals(0, activity.findViewById<ViewPager>(R.id.articlesPager).currentItem)
        assertEquals("I. Общие положения", activity.supportActionBar!!.title)
        assertEquals("Назначение справочника", activity.supportActionBar!!.subtitle)
        // Switching tab reloads the drawer with that article's points, which arrive later, so they
        // are awaited.
        waitUntil { points(activity).firstOrNull()?.startsWith("1. Настоящий справочник") == true }
        assertTrue(page(activity, 0).text.startsWith("1. Назначение справочника\n\n1. Настоящий справочник"))

        shadowOf(activity).clickMenuItem(R.id.action_right_menu)
        assertTrue(drawerOpen(activity))
        // The menu item toggles the drawer, so a second press closes it.
        shadowOf(activity).clickMenuItem(R.id.action_right_menu)
        assertFalse(drawerOpen(activity))
        shadowOf(activity).clickMenuItem(R.id.action_right_menu)
        assertTrue(drawerOpen(activity))
        // Back with the drawer open only closes the drawer; the activity keeps running.
        activity.onBackPressed()
        assertFalse(drawerOpen(activity))
        assertFalse(activity.isFinishing)

        shadowOf(activity).clickMenuItem(R.id.action_article_font)
        val fonts = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Большой", fonts.listView.adapter.getItem(2))
        // Choice index 2, Большой, is stored as font size 3 and gives 20sp text.
        fonts.listView.performItemClick(null, 2, 2)
        assertEquals(3, ServiceClass.getSharedPrefInt(activity.getString(R.string.FONT_SIZE_PREF), activity))
        assertEquals(20f * activity.resources.displayMetrics.scaledDensity, page(activity, 0).textSize)

        shadowOf(activity).clickMenuItem(R.id.action_error)
        // The error mail sits inside a chooser intent as its EXTRA_INTENT.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The subject names the page now shown, article 1, not the one first opened.
        assertEquals("Ошибка, Приказ 664, версия - 1.3.2, раздел - 1 [art-1]", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun pointsDrawerFiltersStarsAndOpensPoints() {
        val activity = open(3, "Ведение журнала")
        assertEquals("Ведение журнала", activity.findViewById<TextView>(R.id.smallArticleText).text)
        // Point 4 has a subpoint 4.1, and each appears as its own drawer row.
        assertEquals(listOf("4.", "4.1.", "5."), points(activity).map { it.substringBefore(' ') })

        val search = activity.findViewById<EditText>(R.id.searchArticleText)
        search.setText("журнал")
        // A search keeps only matching points; point 4 is left, with its number above and its
        // match count below.
        assertEquals(1, points(activity).size)
        assertEquals("Пункт 4", pointRow(activity, 0).findViewById<TextView>(R.id.smallUpText).text)
        assertEquals("Совпадений: 3", pointRow(activity, 0).findViewById<TextView>(R.id.smallUnderText).text)
        search.setText("нет такого")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nothingSearchPoint).visibility)
        // Clearing hides the empty-result notice and restores all three rows.
        activity.findViewById<View>(R.id.clearArticleButton).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nothingSearchPoint).visibility)
        assertEquals(3, points(activity).size)

        // Row 1 is point 4.1; its star toggles it in the favourites by the guid pt-4-1.
        pointRow(activity, 1).findViewById<View>(R.id.favoriteButton).performClick()
        assertEquals("Пункт добавлен в избранное", ShadowToast.getTextOfLatestToast())
        assertTrue(DBServiceClass.isPointFavorite(activity, "pt-4-1"))
        pointRow(activity, 1).findViewById<View>(R.id.favoriteButton).performClick()
        assertEquals("Пункт убран из избранного", ShadowToast.getTextOfLatestToast())
        assertFalse(DBServiceClass.isPointFavorite(activity, "pt-4-1"))

        // Tapping a point row opens its dialog as a fragment, which is looked up by tag after
        // idling.
        pointRow(activity, 2).performClick()
        idleMain()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("POINT_DIALOG_TAG") as DialogFragment).dialog!!
        assertEquals("Пункт 5", dialog.findViewById<TextView>(R.id.pointDialogName).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so the tap lands on the link
    fun footnoteTapOpensItsDialog() {
        val activity = open(1, "Назначение справочника")
        val textView = page(activity, 0)
        val text = textView.text as Spanned
        // The article text has exactly one clickable span, the footnote marker [1].
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("[1]", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())

        // A finger tap at the link, as the TextView receives it
        val layout = textView.layout
        // The offset is one character inside the span, so the tap lands within the link rather
        // than on its edge.
        val offset = text.getSpanStart(link) + 1
        val line = layout.getLineForOffset(offset)
        val x = textView.totalPaddingLeft + layout.getPrimaryHorizontal(offset)
        // Layout coordinates plus the TextView's padding give view coordinates, and y is the
        // middle of the link's line.
        val y = textView.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        val now = SystemClock.uptimeMillis()
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        // A full down-then-up pair is sent, as a real tap would be.
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idleMain()

        val dialog = (activity.supportFragmentManager.findFragmentByTag("ADVANCED_DIALOG_TAG") as DialogFragment).dialog as AlertDialog
        assertEquals("Сноска [1] пункта 2", dialog.findViewById<TextView>(R.id.pointDialogName)!!.text)
        val footnote = "Проверку может проводить сотрудник, временно замещающий ответственного."
        assertEquals(footnote, dialog.findViewById<TextView>(R.id.pointDialogData)!!.text.toString())
        // The footnote dialog hides its star button.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.starImageButton)!!.visibility)

        dialog.findViewById<View>(R.id.shareImageButton)!!.performClick()
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(footnote, shared.getStringExtra(Intent.EXTRA_TEXT))

        // The neutral button copies the text and, as checked below, leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals("Текст успешно скопирован в буфер обмена", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(footnote, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun withoutAnArticleTheFirstOneOpens() {
        // Started with no article extra, the screen opens article 1.
        val activity = start(ArticlesActivity::class.java)
        waitUntil { points(activity).isNotEmpty() }
        assertEquals(0, activity.findViewById<ViewPager>(R.id.articlesPager).currentItem)
        assertEquals("Назначение справочника", activity.supportActionBar!!.subtitle)
    }

    @Test
    fun fullScreenSettingIsHonoured() {
        val context = RuntimeEnvironment.getApplication()
        // The preference is set before the activity is built, so it applies on creation.
        ServiceClass.setSharedPrefBoolean(context.getString(R.string.FULL_SCREEN_PREF), true, context)
        val activity = open(2, "Основные понятия")
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals("Основные понятия", activity.supportActionBar!!.subtitle)
    }
}

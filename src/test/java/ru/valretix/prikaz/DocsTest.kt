/*
 * Robolectric tests for the additional-materials screen (DocsActivity) and the MaterialActivity it
 * opens. They check the three-row list, a store link that starts a view intent only after the user
 * confirms, the fallback to an http address when no store app resolves, and the font-size menu
 * that resizes both text and image captions. Each test builds DocsActivity lazily through the docs
 * property, taps rows bound by the shared row helper, then reads Robolectric shadows for the
 * started intent and the latest dialog. A font choice is checked through the stored preference,
 * which holds the chosen list index plus one.
 */
package ru.valretix.prikaz

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.valretix.prikaz.activities.DocsActivity
import ru.valretix.prikaz.activities.MaterialActivity
import ru.valretix.prikaz.services.ServiceClass

@RunWith(RobolectricTestRunner::class)
class DocsTest {

    /**
     * Built on first use in each test, since JUnit makes a new test instance per test method.
     * setup() runs create, start and resume, and idleMain then drains the work the activity
     * posted, so later view lookups see the finished screen.
     */
    private val docs by lazy { Robolectric.buildActivity(DocsActivity::class.java).setup().get().also { idleMain() } }

    /**
     * Binds a fresh view holder for the given position instead of reading a laid-out child, so it
     * works even though Robolectric draws no frames. Clicking the returned view runs the adapter's
     * click handler.
     */
    private fun row(position: Int) = row(docs.findViewById<RecyclerView>(R.id.docsRecyclerView), position)

    /** Taps the store link row and answers "ДА"; returns what was started. */
    private fun confirmStoreLink(): Intent {
        row(0).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Открыть страницу приложения в магазине Google Play?", ask.findViewById<TextView>(android.R.id.message)!!.text)
        // Nothing may be started before the answer, so the intent read after the positive button
        // can only come from the confirmation.
        assertNull(shadowOf(docs).peekNextStartedActivity())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drains posted work so the started intent is recorded before it is read.
        idleMain()
        // nextStartedActivity also removes the intent from the shadow's queue, so a later read in
        // the same test sees the next intent instead.
        return shadowOf(docs).nextStartedActivity
    }

    /** Taps a material row and opens the started MaterialActivity. */
    private fun openMaterial(position: Int): MaterialActivity {
        row(position).performClick()
        // The intent DocsActivity started is reused to build MaterialActivity, so it gets the same
        // extras a real launch would carry. Its posted work is drained before it is returned.
        return Robolectric.buildActivity(MaterialActivity::class.java, shadowOf(docs).nextStartedActivity).setup().get().also { idleMain() }
    }

    private fun pickFont(activity: MaterialActivity, index: Int) {
        shadowOf(activity).clickMenuItem(R.id.action_material_font)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        // The stored font preference is one more than the chosen index: index 2 stores 3, and
        // index 0 stores 1.
        assertEquals(index + 1, ServiceClass.getSharedPrefInt(activity.getString(R.string.FONT_SIZE_PREF), activity))
    }

    /**
     * Converts an sp size into the pixel value that TextView.textSize reports; for example, 20 sp
     * at a scaledDensity of 1.0 gives 20 px.
     */
    private fun sp(size: Float) = size * docs.resources.displayMetrics.scaledDensity

    @Test
    fun docsListAndStoreLinkAfterConfirm() {
        assertEquals("Дополнительные материалы", docs.supportActionBar!!.title)
        assertEquals(3, docs.findViewById<RecyclerView>(R.id.docsRecyclerView).adapter!!.itemCount)
        assertEquals("1. Справочник документов", row(0).findViewById<TextView>(R.id.docNameText).text)
        assertEquals("Приложение в магазине", row(0).findViewById<TextView>(R.id.smallDocText).text)
        // Only the first row shows the store icon; the other two rows hide it.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { row(it).findViewById<View>(R.id.googlePlayImage).visibility })
        val store = confirmStoreLink()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The first attempt uses the market scheme. With activity checks off, Robolectric records
        // the intent even though no registered activity handles it.
        assertEquals(Uri.parse("market://details?id=com.example.appdev.docs"), store.data)
    }

    @Test
    fun storeLinkFallsBackToHttpWithoutStoreApp() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.appdev.docs"))
        // Registers an activity only for the http store address, so the market intent resolves to
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // With activity checks on, Robolectric refuses to start an intent that no registered
        // activity handles. The market intent therefore cannot start, and the recorded intent must
        // be the http one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(web.data, confirmStoreLink().data)
    }

    @Test
    fun textDocShowsHtmlInChosenFontSize() {
        val material = openMaterial(1)
        assertEquals("Памятка сотруднику", material.supportActionBar!!.subtitle)
        val text = material.findViewById<TextView>(R.id.materialTextView)
        assertEquals(View.VISIBLE, material.findViewById<View>(R.id.nestedTextScroll).visibility)
        assertTrue(text.text.startsWith("Памятка. Записи вносятся в день поступления."))
        // Exactly one StyleSpan lies in the first eight characters, which shows the stored text
        // was parsed as HTML rather than shown with its tags.
        assertEquals(1, (text.text as Spanned).getSpans(0, 8, StyleSpan::class.java).size)
        pickFont(material, 2)
        // Index 2 maps to 20 sp; the 0.01 tolerance absorbs float rounding in the sp-to-px
        // conversion.
        assertEquals(sp(20f), text.textSize, 0.01f)
    }

    @Test
    fun imageDocShowsPicturesWithCaptionsInChosenFontSize() {
        val material = openMaterial(2)
        assertEquals("Условные обозначения", material.supportActionBar!!.subtitle)
        val layout = material.findViewById<LinearLayout>(R.id.picImageLayout)
        // Reads the layout's children again on every call, because a font change may rebuild them.
        fun views() = (0 until layout.childCount).map { layout.getChildAt(it) }
        // Four of the children are ImageViews with a loaded drawable.
        assertEquals(4, views().count { it is ImageView && it.drawable != null })
        val captions = listOf("1. Красный круг", "Место хранения журнала", "2. Синий квадрат",
            "3. Жёлтый треугольник и зелёный ромб", "Архив")
        // Five TextViews appear in child order next to the four images.
        assertEquals(captions, views().filterIsInstance<TextView>().map { it.text.toString() })
        pickFont(material, 0)
        // After the font change there are still five captions, so none were duplicated or dropped,
        // and each one uses 14 sp, the size for index 0.
        assertEquals(captions.size, views().filterIsInstance<TextView>().size)
        assertTrue(views().filterIsInstance<TextView>().all { it.textSize == sp(14f) })
    }
}

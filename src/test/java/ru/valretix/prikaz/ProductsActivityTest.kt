/*
 * A Robolectric test for the author's apps screen. It has three tabs, each backed by an
 * AppsFragment found by its CATEGORY argument, and one adapter lists both header rows and app
 * rows. Tapping an app asks for confirmation and then starts a market intent. Once an
 * http-handling activity is registered and activity checks are on, the same tap starts the http
 * store address instead.
 */
package ru.valretix.prikaz

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.valretix.prikaz.activities.ProductsActivity
import ru.valretix.prikaz.fragments.AppsFragment

@RunWith(RobolectricTestRunner::class)
class ProductsActivityTest {

    @Test
    fun tabsListAppsAndTapOpensStorePage() {
        val activity = Robolectric.buildActivity(ProductsActivity::class.java).setup().get()
        idleMain()
        assertEquals("Все приложения автора", activity.supportActionBar!!.title)
        val tabs = activity.findViewById<TabLayout>(R.id.productsTab)
        assertEquals(listOf("Тесты", "Законы", "ПДД"), (0..2).map { tabs.getTabAt(it)!!.text })
        (0..2).forEach { assertNotNull(tabs.getTabAt(it)!!.icon) }

        // Pages are matched by their CATEGORY argument, not by tab position; single fails if a
        // category is missing or appears twice.
        fun page(category: Int) = activity.supportFragmentManager.fragments
            .filterIsInstance<AppsFragment>().single { it.requireArguments().getInt("CATEGORY") == category }
            .requireView().findViewById<RecyclerView>(R.id.appsRecyclerView)
        fun texts(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
            val view = row(list, it)
            (view.findViewById<TextView>(R.id.headerText) ?: view.findViewById(R.id.minBookText)).text
        }
        assertEquals("Приложения тестирования:", texts(page(0))[0])
        // The first page holds eight rows, its header included.
        assertEquals(8, page(0).adapter!!.itemCount)

        tabs.getTabAt(1)!!.select()
        // Selecting a tab may create its page, so posted work is drained before the page is looked
        // up.
        idleMain()
        val laws = page(1)
        val names = texts(laws)
        assertEquals(listOf("Кодексы РФ:", "Федеральные законы:", "Законы РФ:", "Приказы:"),
            names.filterIndexed { i, _ -> laws.adapter!!.getItemViewType(i) == 0 })
        val prikaz = names.indexOf("Приказ 664")
        assertNotNull(row(laws, prikaz).findViewById<ImageView>(R.id.bookImage).drawable)

        row(laws, prikaz).performClick()
        assertEquals("Открыть страницу приложения в магазине Google Play?", latestAlert().text(android.R.id.message))
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=ru.valretix.prikaz", shadowOf(activity).nextStartedActivity.dataString)

        // No store app: the same page opens in a browser.
        val browser = ComponentName("browser", "browser.Main")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Registers a browser that answers only http view intents, so the market address has no
        // handler.
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        // From here on, an intent with no handler cannot start, which leaves the http address as
        // the one recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        row(laws, prikaz).performClick()
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("http://play.google.com/store/apps/details?id=ru.valretix.prikaz",
            shadowOf(activity).nextStartedActivity.dataString)
    }
}

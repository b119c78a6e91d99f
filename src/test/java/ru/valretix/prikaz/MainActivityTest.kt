/*
 * Robolectric tests for the launcher screen: the toolbar title and version, creation of both
 * databases on start, the thirteen-row navigation drawer, the tiles and toolbar items that start
 * each screen, the store dialogs, and the two back-button modes. Each test starts MainActivity
 * through the shared start helper and inspects started intents through the activity's shadow. The
 * EXIT_PREF preference switches back handling from a confirmation dialog to a press-twice toast,
 * and a pause and resume between the two presses cancels the first one.
 */
package ru.valretix.prikaz

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.*
import ru.valretix.prikaz.services.ServiceClass

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Delegates to the shared helper, so every test gets an activity that has already gone through
     * create, start, resume and its posted work.
     */
    private fun start() = start(MainActivity::class.java)

    @Test
    fun startShowsHomeScreen() {
        val activity = start()
        assertEquals("Приказ 664", activity.supportActionBar!!.title)
        assertEquals("Версия: 1.3.2", activity.supportActionBar!!.subtitle)
        // Starting the launcher alone is enough to create both database files.
        assertTrue(activity.getDatabasePath("prikaz.db").exists())
        assertTrue(activity.getDatabasePath("user.db").exists())
        val menu = activity.findViewById<RecyclerView>(R.id.mainNavigationMenu)
        // Of the thirteen rows only eleven show a label, so the joined string checks both which
        // labels are hidden and the order of the rest.
        assertEquals(13, menu.adapter!!.itemCount)
        val names = (0 until 13).map { row(menu, it).findViewById<TextView>(R.id.navigationItemText) }
            .filter { it.visibility == View.VISIBLE }.joinToString { it.text }
        assertEquals("ПРИКАЗ, ПРИЛОЖЕНИЯ, ИЗБРАННОЕ, ПУНКТЫ, Дополнительно, ПОИСК, ДОКУМЕНТАЦИЯ, " +
                "Настройки, Оценить приложение, Все приложения автора, Версия без рекламы", names)
        assertEquals(View.VISIBLE, row(menu, 0).findViewById<View>(R.id.navigationImage).visibility)
        assertEquals(View.VISIBLE, row(menu, 12).findViewById<View>(R.id.adsItemText).visibility)
        // Row 4 also shows the separator view.
        assertEquals(View.VISIBLE, row(menu, 4).findViewById<View>(R.id.lineItem).visibility)
        assertEquals("Приказ", activity.findViewById<TextView>(R.id.lawLayoutClick).text)
    }

    @Test
    fun drawerTilesAndMenuOpenTheirScreens() {
        val activity = start()
        val menu = activity.findViewById<RecyclerView>(R.id.mainNavigationMenu)
        val toolbarMenu = activity.findViewById<Toolbar>(R.id.main_toolbar).menu
        // Reads and removes the next started intent, so each tap is matched only against the
        // screen it started.
        fun opened() = shadowOf(activity).nextStartedActivity.component!!.className
        // Drawer positions that start a screen directly. Positions 10 and 12 open dialogs instead
        // and are checked further down.
        val drawer = mapOf(0 to ContentsActivity::class, 1 to SignContentsActivity::class,
            2 to FavoriteActivity::class, 3 to NumberActivity::class, 6 to SearchActivity::class,
            7 to DocsActivity::class, 9 to SettingsActivity::class, 11 to ProductsActivity::class)
        // A tap that starts nothing leaves nextStartedActivity null, and the test then fails at
        // component!!.
        for ((position, screen) in drawer) {
            row(menu, position).performClick()
            assertEquals(screen.java.name, opened())
        }
        val tiles = mapOf(R.id.lawLayoutClick to ContentsActivity::class,
            R.id.signLayoutClick to SignContentsActivity::class, R.id.penaltyLayoutClick to NumberActivity::class,
            R.id.favoriteLayoutClick to FavoriteActivity::class, R.id.searchBottom to SearchActivity::class,
            R.id.docsBottom to DocsActivity::class)
        for ((tile, screen) in tiles) {
            activity.findViewById<View>(tile).performClick()
            assertEquals(screen.java.name, opened())
        }
        // performIdentifierAction returns true only when the menu holds the item and performed it,
        // so this also proves the item is present.
        assertTrue(toolbarMenu.performIdentifierAction(R.id.action_apps, 0))
        assertEquals(ProductsActivity::class.java.name, opened())
        assertTrue(toolbarMenu.performIdentifierAction(R.id.action_about, 0))
        assertEquals(AboutActivity::class.java.name, opened())

        val rate = "Пожалуйста, оцените приложение"
        val noAds = "Открыть страницу приложения Приказ 664 (без рекламы) в магазине Google Play?"
        // The rate and ad-free entries open dialogs instead of screens; the drawer entry and its
        // bottom-bar or toolbar twin must show the same text.
        row(menu, 10).performClick()
        assertEquals(rate, latestAlert().text(R.id.alertTitle))
        // Each dialog is dismissed, because latestAlert insists on a showing dialog and must see
        // only the next one.
        latestAlert().dismiss()
        activity.findViewById<View>(R.id.likeBottom).performClick()
        assertEquals(rate, latestAlert().text(R.id.alertTitle))
        latestAlert().dismiss()
        row(menu, 12).performClick()
        assertEquals(noAds, latestAlert().text(android.R.id.message))
        latestAlert().dismiss()
        toolbarMenu.performIdentifierAction(R.id.action_noads, 0)
        assertEquals(noAds, latestAlert().text(android.R.id.message))
        // Only the positive answer starts the store intent for the ad-free app.
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=ru.valretix.prikaznoads",
            shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backClosesDrawerThenAsksOrWantsSecondPress() {
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.mainDrawer)
        // Calls the handler with a fake item carrying the home id, which opens the drawer.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // Robolectric renders no frames, so the slide is stepped by hand before the open state is
        // checked.
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // While the drawer is open, back only closes it and no dialog appears.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)

        // Before EXIT_PREF is set, back on a closed drawer asks for confirmation, and the positive
        // answer finishes the activity.
        activity.onBackPressed()
        val dialog = latestAlert()
        assertEquals("Выйти из приложения?", dialog.text(R.id.alertTitle))
        assertEquals("НЕТ", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)

        // With EXIT_PREF set, a fresh activity exits only on a second press: the first back shows
        // a toast and keeps the screen, and the second finishes it.
        ServiceClass.setSharedPrefBoolean("EXIT_PREF", true, activity)
        val second = start()
        second.onBackPressed()
        assertEquals("Нажмите снова, чтобы выйти", ShadowToast.getTextOfLatestToast())
        assertFalse(second.isFinishing)
        second.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun doublePressIsDisarmedWhenTheScreenReturns() {
        ServiceClass.setSharedPrefBoolean("EXIT_PREF", true, RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().onBackPressed()
        // A pause and resume between the presses cancels the first one, so the second press does
        // not finish the activity.
        controller.pause().resume()
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
    }
}

/*
 * Robolectric tests of the about screen: each button is tapped and the intent it starts, or the
 * alert it shows, is checked. The shadow's nextStartedActivity pops started intents in order, so
 * each check reads the intent from the tap just before it. The second test registers a launcher
 * activity for the no-ads package, so the screen finds it installed and offers to open it instead
 * of its store page.
 */
package ru.valretix.prikaz

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.valretix.prikaz.activities.AboutActivity
import ru.valretix.prikaz.activities.ProductsActivity

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private fun start() = start(AboutActivity::class.java)

    @Test
    fun buttonsOpenMailDialogsAndLinks() {
        val activity = start()
        assertEquals("О приложении", activity.supportActionBar!!.title)
        fun tap(id: Int) = activity.findViewById<View>(id).performClick()
        fun opened() = shadowOf(activity).nextStartedActivity

        tap(R.id.emailButton)
        // The mail intent is wrapped in a chooser, so the actual mail intent is read from the
        // EXTRA_INTENT extra.
        val mail = opened().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("feedback@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Сообщение, Приказ 664, версия - 1.3.2", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        tap(R.id.rateButton)
        assertEquals("Пожалуйста, оцените приложение", latestAlert().text(R.id.alertTitle))
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=ru.valretix.prikaz", opened().dataString)
        // The rate dialog closes after its positive button, so it is opened again to test the
        // neutral button, which sends feedback mail instead of opening the store.
        tap(R.id.rateButton)
        latestAlert().press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("Приложение не понравилось, Приказ 664, версия - 1.3.2",
            opened().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT))

        tap(R.id.productsButton)
        assertEquals(ProductsActivity::class.java.name, opened().component!!.className)

        // Without the no-ads app installed, the dialog offers the store page;
        // noAdsOpensTheInstalledApp covers the installed case.
        tap(R.id.noadsButton)
        assertEquals("Открыть страницу приложения Приказ 664 (без рекламы) в магазине Google Play?",
            latestAlert().text(android.R.id.message))
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=ru.valretix.prikaznoads", opened().dataString)

        tap(R.id.siteButton)
        assertEquals("http://pravo.gov.ru", opened().dataString)
        tap(R.id.privacyButton)
        assertEquals(activity.getString(R.string.privacy_link), opened().dataString)
    }

    @Test
    fun noAdsOpensTheInstalledApp() {
        val app = ComponentName("ru.valretix.prikaznoads", "ru.valretix.prikaznoads.MainActivity")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Both the activity and its MAIN/LAUNCHER filter are registered, so a launcher query for
        // the package finds it.
        packages.addActivityIfNotPresent(app)
        packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        val activity = start()
        activity.findViewById<View>(R.id.noadsButton).performClick()
        assertEquals("Открыть приложение Приказ 664 (без рекламы)?", latestAlert().text(android.R.id.message))
        latestAlert().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app, shadowOf(activity).nextStartedActivity.component)
    }
}

/*
 * Checks SettingsActivity against the preference helpers of ServiceClass. The font dialog writes
 * FONT_SIZE_PREF and relabels the panel. The two switches flip boolean preferences and announce
 * each change with a toast. Stored values appear on start with no toast. getTextSizeSetting turns
 * the stored choice into a size, falling back to the medium size.
 */
package ru.valretix.prikaz

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ru.valretix.prikaz.activities.SettingsActivity
import ru.valretix.prikaz.services.ServiceClass

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * The first test expects the medium label with nothing stored, so it relies on each test
     * starting from empty preferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun start() = start(SettingsActivity::class.java)

    @Test
    fun fontSizeAndSwitchesAreStoredWithToasts() {
        val activity = start()
        assertEquals("Настройки", activity.supportActionBar!!.title)
        val font = activity.findViewById<TextView>(R.id.fontSettingsView)
        assertEquals("Средний", font.text)
        activity.findViewById<View>(R.id.fontPanel).performClick()
        val list = latestAlert().listView
        assertEquals(listOf("Мелкий", "Средний", "Большой"), (0..2).map { list.adapter.getItem(it) })
        // Position 2 stores 3, so stored values run one above list positions: Мелкий 1, Средний 2,
        // Большой 3.
        list.performItemClick(null, 2, 2)
        assertEquals("Большой", font.text)
        assertEquals(3, ServiceClass.getSharedPrefInt("FONT_SIZE_PREF", app))
        assertEquals(20f, ServiceClass.getTextSizeSetting(app))

        val switches = mapOf(R.id.fullScreenSwitch to ("FULL_SCREEN_PREF" to "Полноэкранный режим"),
            R.id.exitSwitch to ("EXIT_PREF" to "Выход по двойному нажатию"))
        // Each switch is clicked on, then off. The toast is the switch label plus a state word,
        // and the preference follows the checked state each time.
        for ((id, pref) in switches) {
            val switch = activity.findViewById<SwitchCompat>(id)
            switch.performClick()
            assertEquals("${pref.second} включен", ShadowToast.getTextOfLatestToast())
            assertTrue(ServiceClass.getSharedPrefBoolean(pref.first, app))
            switch.performClick()
            assertEquals("${pref.second} выключен", ShadowToast.getTextOfLatestToast())
            assertEquals(false, ServiceClass.getSharedPrefBoolean(pref.first, app))
        }
    }

    @Test
    fun storedSettingsAreShownWithoutToasts() {
        // Writing the values before start stands for an earlier session. The zero toast count
        // below means that restoring these states shows no message.
        ServiceClass.setSharedPrefInt("FONT_SIZE_PREF", 1, app)
        ServiceClass.setSharedPrefBoolean("FULL_SCREEN_PREF", true, app)
        ServiceClass.setSharedPrefBoolean("EXIT_PREF", true, app)
        val activity = start()
        assertEquals("Мелкий", activity.findViewById<TextView>(R.id.fontSettingsView).text)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.fullScreenSwitch).isChecked)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.exitSwitch).isChecked)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun textSizeFollowsStoredChoiceElseMedium() {
        // The first entry is read before anything is stored, so it is the default size.
        val sizes = mutableListOf(ServiceClass.getTextSizeSetting(app))
        for (choice in listOf(1, 2, 3, 7)) {
            ServiceClass.setSharedPrefInt("FONT_SIZE_PREF", choice, app)
            sizes.add(ServiceClass.getTextSizeSetting(app))
        }
        // Default 17, choice 1 gives 14, 2 gives 17, 3 gives 20, and the out-of-range 7 falls back
        // to 17 like medium.
        assertEquals(listOf(17f, 14f, 17f, 20f, 17f), sizes)
    }
}

package ru.valretix.prikaz

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.valretix.prikaz.activities.MainActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Приказ 664", activity.supportActionBar!!.title)
        assertEquals("Версия: 1.3.2", activity.supportActionBar!!.subtitle)
        assertTrue(activity.getDatabasePath("prikaz.db").exists())
        val menu = activity.findViewById<RecyclerView>(R.id.mainNavigationMenu)
        assertEquals(13, menu.adapter!!.itemCount)
        assertEquals("Приказ", activity.findViewById<TextView>(R.id.lawLayoutClick).text)
    }
}

/*
 * Prints rather than asserts. It starts MainActivity, then writes to standard output the toolbar
 * title and subtitle, the text of every button outside lists and the non-empty navigation menu
 * labels.
 */
package ru.valretix.prikaz

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.valretix.prikaz.activities.MainActivity

/**
 * Not a test: `mvn -q test -Dtest=StartApp` starts the app as the launcher does and prints what
 * its home screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun printHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        println("Заголовок: ${activity.supportActionBar!!.title}")
        println("Подзаголовок: ${activity.supportActionBar!!.subtitle}")
        val tiles = mutableListOf<CharSequence>()
        // Starting from the decor view reaches buttons anywhere in the window, however deeply
        // nested.
        collect(activity.window.decorView as ViewGroup, tiles)
        println("Плитки: ${tiles.joinToString(" | ")}")
        val menu = activity.findViewById<RecyclerView>(R.id.mainNavigationMenu)
        val items = (0 until menu.adapter!!.itemCount).map { position ->
            row(menu, position).findViewById<TextView>(R.id.navigationItemText).text
        }
        // Labels with no text are dropped so they don't print as blank entries.
        println("Меню: ${items.filter { it.isNotEmpty() }.joinToString(" | ")}")
    }

    private fun collect(group: ViewGroup, tiles: MutableList<CharSequence>) {
        for (i in 0 until group.childCount) {
            // The RecyclerView branch must stay above the ViewGroup one. A RecyclerView is also a
            // ViewGroup, so otherwise list rows would be searched for buttons. With no else, all
            // other views are ignored.
            when (val child = group.getChildAt(i)) {
                is Button -> tiles.add(child.text)
                is RecyclerView -> {}
                is ViewGroup -> collect(child, tiles)
            }
        }
    }
}

package ru.valretix.prikaz

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs what is posted to the main thread, such as the toolbar's deferred work. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for background work (doAsync) and the main-thread work it posts, until [done] holds. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idleMain()
        if (done()) return
        assertTrue("background work did not finish", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Starts [type] as the system does and runs its posted work. */
fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idleMain() }

/** Types [text] into the search screen's field (activity_search), taps search and waits for the result. */
fun search(activity: Activity, text: String) {
    activity.findViewById<EditText>(R.id.editTextView).setText(text)
    activity.findViewById<View>(R.id.searchViewBtn).performClick()
    waitUntil { activity.findViewById<View>(R.id.progressBarSearch).visibility == View.GONE }
}

/** Binds row [position] of [list] as the list would show it. */
fun row(list: RecyclerView, position: Int): View {
    val adapter = list.adapter!!
    val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder.itemView
}

/** Lets a drawer finish sliding: Robolectric draws no frames, so its scroll step is run here. */
fun settle(drawer: DrawerLayout) {
    repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        drawer.computeScroll()
    }
    idleMain()
}

/** The dialog just shown; it fails when the last one shown has been closed. */
fun latestAlert() = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }

/** The shown AlertDialog's title or message. */
fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/** Presses a button of the shown AlertDialog; its handler runs through the main looper. */
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idleMain()
}

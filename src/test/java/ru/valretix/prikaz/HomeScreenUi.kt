package ru.valretix.prikaz

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** What the tests of the home, settings, about and products screens share. */
object HomeScreenUi {

    /** Binds row [position] of [list] as the list would show it. */
    fun row(list: RecyclerView, position: Int): View {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** The shown AlertDialog's title or message. */
    fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Presses a button of the shown AlertDialog; its handler runs through the main looper. */
    fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idleMain()
    }

    /** The dialog just shown; it fails when the last one shown has been closed. */
    fun latestAlert() = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }
}

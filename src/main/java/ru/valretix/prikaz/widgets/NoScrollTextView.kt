package ru.valretix.prikaz.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView for list rows that ignores every request to scroll its own text, so a row always
 * shows its text from the start.
 */
class NoScrollTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun scrollTo(x: Int, y: Int) {}
}

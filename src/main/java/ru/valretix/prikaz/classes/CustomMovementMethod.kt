/*
 * Turns a finger lift over a ClickableSpan into a call to its onClick, and leaves every other
 * touch to ArrowKeyMovementMethod, so the text stays selectable.
 */
package ru.valretix.prikaz.classes

import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Keeps the text selectable, which LinkMovementMethod would not, and sends a tap on a
 * ClickableSpan to its onClick.
 */
class CustomMovementMethod : ArrowKeyMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val layout = widget.layout
            // Touch coordinates are relative to the view, so subtracting padding and adding scroll
            // gives layout coordinates, and from those the line and the character offset under the
            // finger.
            val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
            val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
            // Only the first span at that offset is clicked, and returning true consumes the event
            // so no selection change follows.
            val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
            if (link != null) {
                link.onClick(widget)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}

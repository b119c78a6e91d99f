package ru.valretix.prikaz

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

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

/*
 * Checks the ad rules: banners stay hidden until an ad loads, leaving a screen does not record an
 * ad time, and isAdsTime allows ads at most once a minute, storing the time whenever it says yes.
 */
package ru.valretix.prikaz

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valretix.prikaz.activities.FavoriteActivity
import ru.valretix.prikaz.activities.SearchActivity
import ru.valretix.prikaz.services.ServiceClass

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)

    @Test
    fun bannersStayHiddenAndNoInterstitialHoldsBack() {
        val favorite = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idleMain()
        val banner = search.findViewById<AdView>(R.id.adViewSearch)
        assertEquals(View.GONE, favorite.findViewById<View>(R.id.adViewFavorite).visibility)
        assertEquals(View.GONE, banner.visibility)
        search.onBackPressed()
        assertTrue(search.isFinishing)
        // A back press that finished the screen left no stored ad time behind.
        assertFalse(prefs.contains("SAVE_ADS_INTERVAL"))
        // Were an ad to load, the banner would show.
        banner.adListener!!.onAdLoaded()
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun adsTimeComesAtMostOncePerMinute() {
        // With no stored time, the first call says yes.
        assertTrue(ServiceClass.isAdsTime(app))
        // Thirty seconds ago is inside the minute, so isAdsTime says no and keeps the stored time
        // unchanged.
        val shown = Date().time - 30_000
        prefs.edit().putLong("SAVE_ADS_INTERVAL", shown).commit()
        assertFalse(ServiceClass.isAdsTime(app))
        assertEquals(shown, prefs.getLong("SAVE_ADS_INTERVAL", 0))
        // Sixty-one seconds ago has passed the minute; the yes that follows rewrites the stored
        // time to now, which is checked to within one second.
        prefs.edit().putLong("SAVE_ADS_INTERVAL", Date().time - 61_000).commit()
        assertTrue(ServiceClass.isAdsTime(app))
        assertTrue(Date().time - prefs.getLong("SAVE_ADS_INTERVAL", 0) < 1_000)
    }
}

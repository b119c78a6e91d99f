/*
 * Shows one content record, looked up by a GUID passed in the intent, as a toolbar plus a
 * ViewPager of one or two text pages kept in step with a TabLayout. onCreate first applies the
 * optional fullscreen mode, then prepares an interstitial ad that reloads after every close. It
 * then loads the record, fills the toolbar and builds the tabs and pager from it. Back press and
 * the toolbar home arrow may show the ad before leaving, if it is loaded and
 * ServiceClass.isAdsTime allows it. The activity stores itself in GlobalStatic on each resume and
 * clears that reference on destroy.
 */
package ru.valretix.prikaz.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener
import kotlinx.android.synthetic.main.activity_penalty.*
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.fragments.PenaltyFragment
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

class PenaltyActivity : AppCompatActivity() {
    /**
     * Read from the intent extra under ADVANCED_GUID and used only to look up signContent.
     */
    private var advancedGuid: String? = null
    /**
     * Supplies the page texts (firstText, lastText) and the toolbar title and subtitle (textNum,
     * name).
     */
    private var signContent: ContentClass? = null

    /**
     * Assigned early in onCreate, before any listener or back handler can read it.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Включаем ли полноэкранный режим?
        // Полноэкранный режим: Start
        if (ServiceClass.getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), applicationContext)) {
            // Window features must be requested before setContentView below, so this block
            // has to stay above it.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Полноэкранный режим: End
        }

        setContentView(R.layout.activity_penalty)

        //Полноэкранная реклама, после закрытия загружается следующая
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.advanced_fullscreen)
        // An InterstitialAd can be shown once per load, so reloading on close keeps an ad ready
        // for the next back navigation.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        //Загружаем рекламу
        requestNewInterstitial()

        //Присваиваем Guid
        advancedGuid = intent.getStringExtra(ADVANCED_GUID)
        //Получаем ContentClass
        signContent = DBServiceClass.getSignContentByGuid(applicationContext, advancedGuid)

        // Ending onCreate with an exception on a missing record lets the rest of the setup treat
        // signContent as set.
        if (signContent == null) {
            throw Exception("Empty advanced class")
        }

        setSupportActionBar(main_toolbar)
        // Posted to run after the current pass. supportActionBar is already set above, and
        // signContent is known to be non-null past the check above.
        main_toolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = signContent?.textNum
            supportActionBar!!.subtitle = signContent?.name
        }

        //Рисуем TabLayout
        penaltyContentsTab.addTab(
            penaltyContentsTab.newTab().setText("Основной текст")
        )

        // The page count follows lastText: non-null gives two tabs, two pages and a visible tab
        // strip, while null gives one page with the strip hidden. An empty string still counts as
        // present and gives two pages.
        if (signContent?.lastText != null) {
            penaltyContentsTab.addTab(
                penaltyContentsTab.newTab().setText("Оборотная сторона")
            )
            penaltyContentsPager.adapter =
                PenaltyPagerAdapter(supportFragmentManager, 2)
            penaltyContentsTab.visibility = View.VISIBLE
        } else {
            penaltyContentsPager.adapter =
                PenaltyPagerAdapter(supportFragmentManager, 1)
            penaltyContentsTab.visibility = View.GONE
        }
        // Both listeners are needed: swiping selects the matching tab, and tapping a tab moves the
        // pager.
        penaltyContentsPager.addOnPageChangeListener(
            TabLayoutOnPageChangeListener(penaltyContentsTab)
        )
        penaltyContentsTab.addOnTabSelectedListener(
            onTabSelectedListener(penaltyContentsPager)
        )

        penaltyContentsPager.currentItem = 0
    }

    /**
     * Each call builds a fresh request and starts a new load; it runs once from onCreate and again
     * after every close.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }


    /**
     * Диспатчер выбора вкладок из TabLayout в ViewPager
     */
    private fun onTabSelectedListener(pager: ViewPager): OnTabSelectedListener {
        // Only onTabSelected acts, so tapping the tab that is already selected does nothing.
        return object : OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-registered on every resume, so the stored reference always points at the last resumed
        // instance.
        GlobalStatic.setStaticPenaltyContentActivity(this@PenaltyActivity)
    }

    /**
     * Адаптер для ViewPager
     */
    private inner class PenaltyPagerAdapter(fm: FragmentManager, private val pageCount: Int) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Создаём фрагмент с текстом страницы
         */
        override fun getItem(position: Int): Fragment {
            // Position 0 takes firstText and any other position takes lastText; with pageCount 2
            // that means pages 0 and 1. content stays null only when signContent is null.
            var content: String? = null
            if (position == 0) {
                if (signContent != null) {
                    content = signContent!!.firstText
                }
            } else {
                if (signContent != null) {
                    content = signContent!!.lastText
                }
            }
            return PenaltyFragment.newInstance(position, content)
        }

        override fun getCount(): Int {
            return pageCount
        }
    }

    /**
     * The ad is shown only when both checks pass; the back press goes ahead either way, so the
     * activity closes behind the ad.
     */
    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            //Если показывать Ad в это время можно
            if (ServiceClass.isAdsTime(applicationContext))
                mInterstitialAd.show()
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow repeats the back-press ad logic, then calls finish directly and returns
        // true to consume the event.
        if (item.itemId == android.R.id.home) {
            if (mInterstitialAd.isLoaded) {
                //Если показывать Ad в это время можно
                if (ServiceClass.isAdsTime(applicationContext))
                    mInterstitialAd.show()
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The stored reference is set to null no matter which instance GlobalStatic currently holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Заносим в ссылку null
        GlobalStatic.setStaticPenaltyContentActivity(null)
    }

    companion object {
        /**
         * Intent extra key for the record GUID; callers that start this activity must put the GUID
         * under it.
         */
        val ADVANCED_GUID = "ADVANCED_GUID"
    }
}

/*
 * Runs the favorites screen, which has a toolbar with back, font-size and clear actions, a banner
 * ad, and a ViewPager of FavoriteFragment pages chosen by position. Pages hook into the activity
 * by passing OnEmptyListener callbacks to the setter methods. The activity fires those callbacks
 * after it writes the font-size preference or clears a favorites table, so the pages can redraw.
 * The pager's current index also decides which favorites table the clear action empties. From
 * onResume until onDestroy the activity is stored in GlobalStatic, and onDestroy sets that
 * reference back to null.
 */
package ru.valretix.prikaz.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.fragments.FavoriteFragment
import ru.valretix.prikaz.listeners.CompositeEmptyListeners
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

class FavoriteActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the ad listener is attached; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdView: AdView
    /**
     * Holds only the most recently created dialog, font or clear, so onDestroy can dismiss it;
     * opening a second dialog overwrites the reference to the first.
     */
    private var mDialog: AlertDialog? = null
    /**
     * Font callbacks go through registerListener on this composite. Each of the four fields below
     * keeps a single listener, and a later setter call replaces the earlier one.
     */
    private val fontListeners: CompositeEmptyListeners = CompositeEmptyListeners()
    private var emptyListeners: OnEmptyListener? = null
    private var pointListeners: OnEmptyListener? = null
    private var signListeners: OnEmptyListener? = null
    private var penaltyListeners: OnEmptyListener? = null

    fun setOnFontClickListeners(value: OnEmptyListener) {
        fontListeners.registerListener(value)
    }

    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        emptyListeners = value
    }

    fun setOnPointClickListeners(value: OnEmptyListener) {
        pointListeners = value
    }

    fun setOnSignClickListeners(value: OnEmptyListener) {
        signListeners = value
    }

    fun setOnPenaltyClickListeners(value: OnEmptyListener) {
        penaltyListeners = value
    }

    /**
     * Only fires the empty-event callback, and does nothing when none has been set.
     */
    fun swapPointAdapter() {
        if (emptyListeners != null) {
            emptyListeners!!.onEmptyEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        mAdView = findViewById(R.id.adViewFavorite)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
                mAdView.setVisibility(View.VISIBLE)
            }
        })
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val toolbar: Toolbar = findViewById(R.id.favoriteToolbar)
        setSupportActionBar(toolbar)
        // The lambda runs later on the UI thread, after the current message. supportActionBar is
        // non-null here because setSupportActionBar already ran; otherwise the !! would throw.
        findViewById<Toolbar>(R.id.favoriteToolbar).post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.favorite_desc)
        }
        // Only one tab is ever added, and the last line of onCreate hides the whole TabLayout.
        findViewById<TabLayout>(R.id.favoriteTab).addTab(findViewById<TabLayout>(R.id.favoriteTab).newTab().setText("ПРИКАЗ"))
        val mPager: ViewPager = findViewById(R.id.favoritePager)
        val fm = supportFragmentManager
        // A page count of 1 makes the adapter report a single page, so position 0 is the only
        // index the pager requests.
        val pagerAdapter = FavoritePagerAdapter(fm,
                1)
        mPager.adapter = pagerAdapter
        // These two listeners sync tab and pager in both directions: a page change moves the tab
        // indicator, and selecting a tab moves the pager.
        findViewById<ViewPager>(R.id.favoritePager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.favoriteTab)))
        findViewById<TabLayout>(R.id.favoriteTab).addOnTabSelectedListener(onTabSelectedListener(findViewById<ViewPager>(R.id.favoritePager)))
        findViewById<ViewPager>(R.id.favoritePager).currentItem = 0
        findViewById<TabLayout>(R.id.favoriteTab).visibility = View.GONE
    }

    private fun onTabSelectedListener(pager: ViewPager): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab position and page index are used as the same number, so tab order must match
                // page order.
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.favorite_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_favorite_font -> {
                val mListStrings = arrayOf<CharSequence>(getString(R.string.small_font),
                        getString(R.string.medium_font),
                        getString(R.string.large_font))
                val fontBuilder = AlertDialog.Builder(this,
                        R.style.AppCompatAlertDialogStyle)
                fontBuilder.setTitle("Выберите размер")
                fontBuilder.setItems(mListStrings) { dialog, which ->
                    when(which) {
                        // The dialog item index maps to a stored preference value one higher:
                        // which 0 stores 1, 1 stores 2, 2 stores 3. For example, tapping the
                        // medium entry writes 2, then notifies the font listeners so pages can
                        // re-read the size.
                        0 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                    1,
                                    applicationContext)
                            fontListeners.onEmptyEvent()
                        }
                        1 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                    2,
                                    applicationContext)
                            fontListeners.onEmptyEvent()
                        }
                        2 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                    3,
                                    applicationContext)
                            fontListeners.onEmptyEvent()
                        }
                    }
                }
                // Kept in mDialog so onDestroy can dismiss it if it is still showing.
                mDialog = fontBuilder.create()
                if (mDialog != null) {
                    mDialog!!.show()
                }
                true
            }
            R.id.action_favorite_clear -> {
                val builder = AlertDialog.Builder(this,
                        R.style.AppCompatAlertDialogStyle)
                builder.setTitle(R.string.clear_favorite_str)
                // The pager's current item picks the table: 0 clears points, 1 clears signs, 2
                // clears penalties, and any other index does nothing. Each branch shows a toast
                // based on the boolean returned by DBServiceClass. It then notifies the matching
                // listener whether or not clearing succeeded, and ?. skips that call when no
                // listener is registered.
                builder.setPositiveButton(applicationContext.getString(R.string.yes_str)) { dialogInterface, i ->
                    when (findViewById<ViewPager>(R.id.favoritePager).currentItem) {
                        0 -> {
                            if (DBServiceClass.clearFavoritePoints(applicationContext)) {
                                val toast = Toast.makeText(this,
                                        "Список избранного очищен",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            } else {
                                val toast = Toast.makeText(this,
                                        "Возникла ошибка при очистке избранного",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            pointListeners?.onEmptyEvent()
                        }
                        1 -> {
                            if (DBServiceClass.clearFavoriteSigns(applicationContext)) {
                                val toast = Toast.makeText(this,
                                        "Список избранного очищен",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            } else {
                                val toast = Toast.makeText(this,
                                        "Возникла ошибка при очистке избранного",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            signListeners?.onEmptyEvent()
                        }
                        2 -> {
                            if (DBServiceClass.clearFavoritePenalty(applicationContext)) {
                                val toast = Toast.makeText(this,
                                        "Список избранного очищен",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            } else {
                                val toast = Toast.makeText(this,
                                        "Возникла ошибка при очистке избранного",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            penaltyListeners?.onEmptyEvent()
                        }
                        else -> {
                        }
                    }
                }
                // A null listener means this button only closes the dialog.
                builder.setNegativeButton(applicationContext.getString(R.string.no_str), null)
                mDialog = builder.create()
                if (mDialog != null) {
                    mDialog!!.show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so it points at this instance after it returns to the
        // foreground.
        GlobalStatic.setStaticFavoriteContentActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps an open dialog from outliving the activity's window. Clearing the
        // static reference afterward stops GlobalStatic from holding the destroyed activity.
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
        GlobalStatic.setStaticFavoriteContentActivity(null)
    }

    /**
     * As an inner class it keeps a reference to the activity.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED while other
     * pages stop at STARTED. The state adapter may destroy off-screen fragments and restore them
     * from saved state.
     */
    private inner class FavoritePagerAdapter(fm: FragmentManager, private val pageCount: Int) : FragmentStatePagerAdapter(fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Builds a new fragment configured only by its position; reuse and state restoration
            // are left to FragmentStatePagerAdapter.
            return FavoriteFragment.newInstance(position)
        }

        override fun getCount(): Int {
            return pageCount
        }
    }
}

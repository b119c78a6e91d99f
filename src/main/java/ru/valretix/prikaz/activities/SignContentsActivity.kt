/*
 * Screen that shows SignFragment pages in a ViewPager tied to a TabLayout. Two listeners sync them
 * in both directions. The adapter is built with a page count of 1 and one matching tab, and that
 * tab strip is then hidden. While the activity is resumed or later, it is registered in
 * GlobalStatic, and the reference is cleared to null in onDestroy.
 */
package ru.valretix.prikaz.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.fragments.SignFragment

class SignContentsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_contents)
        setSupportActionBar(findViewById(R.id.signContentsToolbar))
        findViewById<Toolbar>(R.id.signContentsToolbar).post{
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.sign_content_string))
        }
        // One tab is added to match the adapter's page count of 1.
        findViewById<TabLayout>(R.id.signContentsTab).addTab(findViewById<TabLayout>(R.id.signContentsTab).newTab().setText("Приложения"))
        findViewById<ViewPager>(R.id.signContentsPager).adapter = SignPagerAdapter(supportFragmentManager,1)
        // Pager swipes select the matching tab; the tab listener below moves the pager when a tab
        // is picked.
        findViewById<ViewPager>(R.id.signContentsPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.signContentsTab)))
        findViewById<TabLayout>(R.id.signContentsTab).addOnTabSelectedListener(onTabSelectedListener(findViewById<ViewPager>(R.id.signContentsPager)))
        findViewById<ViewPager>(R.id.signContentsPager).currentItem = 0

        // With a single page the tab strip is hidden, but the pager and both listeners stay wired.
        findViewById<TabLayout>(R.id.signContentsTab).visibility = View.GONE
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when (id)
        {
            android.R.id.home ->
            {
                finish()

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    private fun onTabSelectedListener(pager: ViewPager): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume. It is cleared only in onDestroy, so after onPause the
        // reference still points here.
        GlobalStatic.setStaticSignContentActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalStatic.setStaticSignContentActivity(null)
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the
     * resumed state.
     */
    private inner class SignPagerAdapter(fm: FragmentManager, private val pageCount: Int) : FragmentStatePagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Position 0 gets the SIGN_TYPE string and any other position gets MARK_TYPE. With a
            // count of 1, only position 0 is ever requested.
            return SignFragment.newInstance(if(position == 0) getString(R.string.SIGN_TYPE) else getString(R.string.MARK_TYPE))
        }

        override fun getCount(): Int {
            return pageCount
        }
    }
}

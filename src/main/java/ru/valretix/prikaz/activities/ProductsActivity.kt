/*
 * Shows a screen of three tabs, each a page of AppsFragment built from its position, with a
 * toolbar whose home arrow closes the screen. onCreate sets the toolbar, then adds the three tabs
 * and their icons. It then attaches a three-page adapter and links the tabs and pager in both
 * directions. The activity stores itself in GlobalStatic on each resume and clears that reference
 * on destroy.
 */
package ru.valretix.prikaz.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener
import kotlinx.android.synthetic.main.activity_products.*
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.fragments.AppsFragment

class ProductsActivity : AppCompatActivity() {
    /**
     * Icons are indexed by tab position, so their order must match the order of the addTab calls
     * below.
     */
    private val tabIcons = intArrayOf(R.drawable.svg_apps,
            R.drawable.svg_law, R.drawable.svg_road_small)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_products)

        setSupportActionBar(productsToolbar)
        // Posted to run after the current pass. supportActionBar is already set above.
        productsToolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Все приложения автора"
        }

        productsTab.addTab(
            productsTab.newTab().setText("Тесты")
        )
        productsTab.addTab(
            productsTab.newTab().setText("Законы")
        )
        productsTab.addTab(
            productsTab.newTab().setText("ПДД")
        )

        //Ставим иконки TabLayout'у
        productsTab.getTabAt(0)?.setIcon(tabIcons[0])
        productsTab.getTabAt(1)?.setIcon(tabIcons[1])
        productsTab.getTabAt(2)?.setIcon(tabIcons[2])

        // The page count of 3 must equal the number of tabs, because TabLayoutOnPageChangeListener
        // selects a tab by page index.
        productsPager.adapter = AppPagerAdapter(supportFragmentManager, 3)
        productsPager.addOnPageChangeListener(TabLayoutOnPageChangeListener(productsTab))
        // This completes two-way sync: tapping a tab moves the pager, and swiping (via the
        // listener above) selects the tab.
        productsTab.addOnTabSelectedListener(onTabSelectedListener(productsPager))

        //Устанавливаем первую вкладку
        productsPager.currentItem = 0
    }

    /**
     * Диспатчер выбора вкладок из TabLayout в ViewPager
     */
    private fun onTabSelectedListener(pager: ViewPager): OnTabSelectedListener {
        return object : OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
    }

    /**
     * Handles only the home arrow, which closes the screen; other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-registered on every resume, so the stored reference always points at the last resumed
        // instance.
        GlobalStatic.setStaticProductsActivity(this@ProductsActivity)
    }

    override fun onDestroy() {
        // The stored reference is set to null no matter which instance GlobalStatic currently
        // holds.
        super.onDestroy()
        //Заносим в ссылку null
        GlobalStatic.setStaticProductsActivity(null)
    }

    private inner class AppPagerAdapter(fm: FragmentManager, private val pageCount: Int) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Вставляем фрагмент
         */
        override fun getItem(position: Int): Fragment {
            // The position (0 to 2) is passed as is; AppsFragment decides what each index shows.
            return AppsFragment.newInstance(position)
        }

        override fun getCount(): Int {
            return pageCount
        }
    }
}

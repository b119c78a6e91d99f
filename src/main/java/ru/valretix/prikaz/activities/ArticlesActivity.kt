/*
 * Shows articles as pages of a ViewPager with one tab per content entry, plus an end-side drawer
 * that lists the current article's points with search, voice input and favourites. onCreate loads
 * and sorts the entries, finds the start page from the intent extra, and links the tabs and pager
 * both ways. Each tab selection calls loadHeaders and loadArticleNavigation, which loads points
 * off the main thread and replaces the points adapter. The entry list is shared by index with the
 * tabs and pages, and the adapter exists only after a points load finishes. An interstitial ad may
 * be shown when leaving through home or back.
 */
package ru.valretix.prikaz.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_articles.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.ArticleAdapter
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.fragments.ArticleFragment
import ru.valretix.prikaz.listeners.CompositeEmptyListeners
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.listeners.OnStarClickListeners
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.PointDialog

class ArticlesActivity : AppCompatActivity() {

    /**
     * Replaced on every finished points load; callers read it with !! and so need at least one
     * load to have completed.
     */
    private var adapter: ArticleAdapter? = null
    /**
     * Assigned early in onCreate, before any menu, key or back handler can read it.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Pager index of the article to open; it stays 0 when no article extra was passed.
     */
    private var articleNum: Int = 0
    /**
     * Search text from the intent, passed unchanged to every page fragment.
     */
    private var extraSearch: String? = null
    private var sendContent: ContentSendClass? = null
    private var mDialog: AlertDialog? = null
    /**
     * Sorted by num, and a position in this list is both a tab index and a page index, so the tabs
     * and pages must be built in this same order.
     */
    private var contentClasses: MutableList<ContentClass> = ArrayList()

    /**
     * Gathers the listeners given to setOnEmptyClickListeners; all of them fire each time the
     * drawer opens.
     */
    private val emptyListeners = CompositeEmptyListeners()

    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        emptyListeners.registerListener(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, which is why the full-screen
        // preference is checked first.
        if (ServiceClass.getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), applicationContext)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.activity_articles)

        // The close callback requests a new ad, so after each show another one starts loading; the
        // first load starts right away.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.article_fullscreen)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        contentClasses = DBServiceClass.getClearContents(applicationContext).toMutableList()
        // Sorting by num fixes the tab and page order for the rest of the activity.
        if (contentClasses.size > 1) {
            contentClasses.sortBy { it.num }
        }

        sendContent = intent.getSerializableExtra(ARTICLE_EXTRA) as ContentSendClass?
        extraSearch = intent.getStringExtra(ARTICLE_EXTRA_SEARCH)
        // With an extra, the start index is the position of the entry whose guid matches; without
        // one, the index stays 0 and sendContent is built from getFirstContent, which must not
        // return null here.
        if (sendContent != null) {
            articleNum = contentClasses.indexOf(contentClasses.firstOrNull { it.guid == sendContent?.guid })
        } else {
            val firstContent = DBServiceClass.getFirstContent(applicationContext)!!
            sendContent = ContentSendClass(firstContent.id, firstContent.guid, firstContent.textNum, firstContent.name)
        }

        setSupportActionBar(articlesToolbar)
        // Runs through post, so it happens on a later turn of the main thread's queue, after
        // setSupportActionBar above has set the action bar that the !! reads.
        articlesToolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // One tab per entry, labelled from textNum; an entry with textNum 5 gives the tab "Раздел
        // 5".
        for (cc in contentClasses) {
            articlesTab.addTab(articlesTab.newTab().setText("Раздел " + cc.textNum))
        }
        articlesNavigationRecycler.setHasFixedSize(true)
        articlesNavigationRecycler.layoutManager = LinearLayoutManager(applicationContext)

        // The page count is fixed here from the entry count and is not updated later.
        articlesPager.adapter = ArticlePagerAdapter(supportFragmentManager, contentClasses.size)
        // A swipe selects the matching tab, and the tab listener then moves the pager and reloads
        // the header and points, so both kinds of navigation take the same path.
        articlesPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(articlesTab))
        articlesTab.addOnTabSelectedListener(onTabSelectedListener(articlesPager))

        // Selecting page 0 fires no tab change, so load its content directly
        if (articleNum == 0) {
            loadHeaders(articleNum)
            loadArticleNavigation(articleNum)
        }

        // The flag is written by onSaveInstanceState; after a restore, the pager keeps its
        // restored page and the start index from the intent is not applied again.
        if (savedInstanceState != null && savedInstanceState.getBoolean(getString(R.string.ACTIVITY_SAVE)))
            return

        // For a nonzero index, this page change selects the matching tab, and that tab selection
        // loads the header and points.
        articlesPager.currentItem = articleNum
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Moves the pager to the entry with this guid; an unknown guid gives index -1 and the page
     * stays the same.
     */
    fun goToArticle(guid: String) {
        val findNum = contentClasses.firstOrNull { it.guid == guid }
        val i = contentClasses.indexOf(findNum)
        if (i >= 0)
            articlesPager.currentItem = i
    }

    /**
     * Wires the search field, the clear and voice buttons and the drawer callbacks. It is called
     * once, from onPostCreate.
     */
    private fun attachListeners() {
        searchArticleText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Every text change refilters the current adapter, then switches between the list
                // and the empty message.
                adapter!!.filterData(charSequence.toString())
                setEmptySearch()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Setting empty text goes through the watcher above, so the list is refiltered with an
        // empty string.
        clearArticleButton.setOnClickListener { v -> searchArticleText.setText("") }
        articlesDrawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                // Fires every listener registered through setOnEmptyClickListeners.
                emptyListeners.onEmptyEvent()
            }

            override fun onDrawerClosed(drawerView: View) {
                // The keyboard opened for the drawer's search field is hidden when the drawer
                // closes.
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchArticleText.windowToken, 0)
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        voiceArticleButton.setOnClickListener {
            try {
                // Asks for free-form speech; the answer comes back to onActivityResult under
                // SPEECH_REQUEST_MODE. If starting it throws, for example when no recognizer can
                // handle the intent, a toast is shown instead.
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                startActivityForResult(intent, SPEECH_REQUEST_MODE)
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка открытия окна Android Speech", e)
                val toast = Toast.makeText(this@ArticlesActivity, getString(R.string.speech_text), Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful speech results are handled. The first match becomes the search text,
        // which triggers the watcher's filtering; an empty match list makes resultMatches[0]
        // throw, and the catch shows the error toast.
        if (requestCode == SPEECH_REQUEST_MODE && resultCode == Activity.RESULT_OK) {
            try {
                var resultText: String? = ""
                val resultMatches = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (resultMatches != null) {
                    resultText = resultMatches[0]
                }
                if (resultText != null) {
                    searchArticleText.setText(resultText)
                }
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка обработки результата Android Speech", e)
                val toast = Toast.makeText(this@ArticlesActivity, getString(R.string.speech_error), Toast.LENGTH_SHORT)
                toast.show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An item count of zero shows the "nothing found" view in place of the list; any positive
     * count shows the list.
     */
    internal fun setEmptySearch() {
        if (adapter!!.itemCount > 0) {
            pointsFrameLayout.visibility = View.VISIBLE
            nothingSearchPoint.visibility = View.GONE
        } else {
            pointsFrameLayout.visibility = View.GONE
            nothingSearchPoint.visibility = View.VISIBLE
        }
    }

    // Once per screen, after the saved search text is restored, so restoring it filters no list
    // that is still loading.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        attachListeners()
    }

    override fun onResume() {
        super.onResume()
        // Exposes the resumed activity through a static field, which onDestroy clears.
        GlobalStatic.staticArticleActivity = this
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page's fragment reaches the
     * resumed state. A state pager adapter can destroy pages that are off screen and recreate them
     * later from saved state.
     */
    private inner class ArticlePagerAdapter(
            fm: FragmentManager,
            private val pageCount: Int
    ) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Each page is built from its position, the search extra and the guid of the entry at
            // that position.
            return ArticleFragment.newInstance(position, extraSearch, contentClasses[position].guid)
        }

        override fun getCount(): Int {
            return pageCount
        }
    }

    private fun onTabSelectedListener(pager: ViewPager): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Setting the page again after a swipe has no effect, because the pager is already
                // on that page.
                pager.currentItem = tab.position
                loadHeaders(tab.position)
                loadArticleNavigation(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
    }

    /**
     * The title is the part name looked up by the entry's partId; the subtitle and the small
     * header text both show the entry name.
     */
    internal fun loadHeaders(position: Int) {
        val titles = DBServiceClass.getPartName(applicationContext, contentClasses[position].partId)
        val shTitles = contentClasses[position].name
        supportActionBar!!.title = titles
        supportActionBar!!.subtitle = shTitles
        articleHeadText.visibility = View.GONE
        smallArticleText.text = shTitles
    }

    /**
     * Reloads the current page's points and reapplies the trimmed search text; needs an adapter
     * from a finished load.
     */
    fun updateFavorites() {
        adapter!!.swapFilter(DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[articlesPager.currentItem].id), searchArticleText.text.toString().trim())
    }

    // Loads the article's points in the background and fills the side navigation list
    internal fun loadArticleNavigation(position: Int) {
        // The list and the empty view are both hidden while the progress bar runs, so neither
        // shows stale results.
        pointsFrameLayout.visibility = View.GONE
        nothingSearchPoint.visibility = View.GONE
        progressBarPoint.visibility = View.VISIBLE
        doAsync {
            // Runs on a background thread with the position captured at the call, not the pager's
            // page at finish time.
            val points = DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[position].id)
            uiThread {
                // A slower load for a page left since then would replace the current page's points.
                if (position != articlesPager.currentItem) return@uiThread
                // A point click opens a PointDialog with the point's data, the current entry's
                // name, its favourite flag and the trimmed search. When the dialog fires its empty
                // event, the list is reloaded for this position, so changes made in the dialog
                // show up.
                val listeners = object : OnPointClickListeners {
                    override fun onItemClick(item: PointClass) {
                        val pointDialog = PointDialog.newInstance(
                                ContentSendClass(item.id, item.guid, item.textNum, item.data, contentClasses[articlesPager.currentItem].name, item.isFavorite)
                                , searchArticleText.text.toString().trim())
                        pointDialog.show(supportFragmentManager, "POINT_DIALOG_TAG")
                        pointDialog.setOnEmptyClickListeners(object : OnEmptyListener {
                            override fun onEmptyEvent() {
                                adapter!!.swapFilter(DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[position].id), searchArticleText.text.toString().trim())
                            }
                        })
                    }
                }
                // A new adapter per load, so the previous adapter and its listeners are dropped
                // from the list.
                adapter = ArticleAdapter(listeners, applicationContext, points.toMutableList())
                adapter!!.setOnStarClickListeners(object : OnStarClickListeners {
                    override fun onStarItemClick(isStar: Boolean, item: PointClass) {
                        // isStar is the point's current state, so the inverted value is stored: a
                        // starred point is unstarred. The toast reports the boolean returned by
                        // setFavoritePoint, and the list is reloaded either way.
                        if (DBServiceClass.setFavoritePoint(!isStar, applicationContext, item.guid)) {
                            val toast = Toast.makeText(this@ArticlesActivity, if (isStar) "Пункт убран из избранного" else "Пункт добавлен в избранное", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            val toast = Toast.makeText(this@ArticlesActivity, "Возникла ошибка при сохранении", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        adapter!!.swapFilter(DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[position].id)
                                , searchArticleText.text.toString().trim())
                    }
                })
                articlesNavigationRecycler.adapter = adapter
                progressBarPoint.visibility = View.GONE
                pointsFrameLayout.visibility = View.VISIBLE
                // Non-empty search text is applied again to the fresh list. With empty text, the
                // full list stays visible and setEmptySearch is not called.
                val text = searchArticleText.text.toString().trim()
                if (text != "") {
                    adapter!!.swapFilter(DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[articlesPager.currentItem].id), searchArticleText.text.toString().trim())
                    setEmptySearch()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate to tell a restore apart from a first start.
        outState.putBoolean(getString(R.string.ACTIVITY_SAVE), true)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.articles_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_article_font -> {
                // The chosen index maps to a stored preference value and a size resource: index 0
                // stores 1 and uses SMALL_TEXT_SIZE, index 1 stores 2 and uses MEDIUM_TEXT_SIZE,
                // index 2 stores 3 and uses LARGE_TEXT_SIZE.
                val values: Array<CharSequence> = arrayOf(
                        getString(R.string.small_font),
                        getString(R.string.medium_font),
                        getString(R.string.large_font)
                )
                val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                builder.setTitle("Выберите размер")
                builder.setItems(values) { dialog, which ->
                    when (which) {
                        0 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 1, applicationContext)
                            refreshTextViews(resources.getInteger(R.integer.SMALL_TEXT_SIZE).toFloat())
                        }
                        1 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 2, applicationContext)
                            refreshTextViews(resources.getInteger(R.integer.MEDIUM_TEXT_SIZE).toFloat())
                        }
                        2 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 3, applicationContext)
                            refreshTextViews(resources.getInteger(R.integer.LARGE_TEXT_SIZE).toFloat())
                        }
                    }
                }
                // The dialog is kept in a field so onDestroy can dismiss it.
                mDialog = builder.create()
                mDialog?.show()
                return true
            }
            R.id.action_error -> {
                // The type message/rfc822 limits the chooser to mail apps. The subject names the
                // app and the current page's textNum and guid. If no app can take the chooser, an
                // ActivityNotFoundException ends in a toast.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "message/rfc822"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                val title = String.format(Locale.getDefault(), "Ошибка, " + getString(R.string.app_name) + ", версия - 1.3.2, раздел - " + contentClasses[articlesPager.currentItem].textNum + " [" + contentClasses[articlesPager.currentItem].guid + "]")
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
                intent.putExtra(Intent.EXTRA_TEXT, "")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    startActivity(Intent.createChooser(intent, "Отправить email..."))
                } catch (e: ActivityNotFoundException) {
                    val toast = Toast.makeText(this@ArticlesActivity, "Не удалось отправить email", Toast.LENGTH_SHORT)
                    toast.show()
                }
                return true
            }
            R.id.action_right_menu -> {
                try {
                    // A failed drawer call is only logged, and the menu item still counts
                    // as handled.
                    if (articlesDrawer.isDrawerOpen(GravityCompat.END)) {
                        articlesDrawer.closeDrawer(GravityCompat.END)
                    } else {
                        articlesDrawer.openDrawer(GravityCompat.END)
                    }
                } catch (e: Exception) {
                    Log.d("D_PDD", "Ошибка закрытия/открытия меню с пунктами", e)
                }
                return true
            }
            android.R.id.home -> {
                // The ad is shown only if it is loaded and isAdsTime agrees; the activity finishes
                // in every case.
                if (mInterstitialAd.isLoaded) {
                    if (ServiceClass.isAdsTime(applicationContext))
                        mInterstitialAd.show()
                }
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Applies the new font size to the visible pages and redraws the points list
    private fun refreshTextViews(textSize: Float) {
        // Each attached pager child is cast to a NestedScrollView whose first child is a TextView;
        // only pages attached now get the new size.
        for (i in 0 until articlesPager.childCount) {
            val viewById = articlesPager.getChildAt(i)?.let { (it as NestedScrollView).getChildAt(0) as TextView }
            viewById?.textSize = textSize
        }
        // Reloads the current page's points with the current search text, so the list is redrawn
        // after the size change.
        adapter!!.swapFilter(DBServiceClass.getPointsByArticleId(applicationContext, contentClasses[articlesPager.currentItem].id), searchArticleText.text.toString().trim())
    }

    override fun onBackPressed() {
        try {
            // Back first closes an open drawer and stops there. Otherwise an interstitial may be
            // shown, and then the default back action runs.
            if (articlesDrawer.isDrawerOpen(GravityCompat.END)) {
                articlesDrawer.closeDrawer(GravityCompat.END)
                return
            }
        } catch (e: Exception) {
            Log.d("D_PDD", "Ошибка закрытия меню с пунктами", e)
        }
        if (mInterstitialAd.isLoaded) {
            if (ServiceClass.isAdsTime(applicationContext))
                mInterstitialAd.show()
        }
        super.onBackPressed()
    }

    // The hardware menu key toggles the points drawer
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the menu key is handled here; every other key goes to the default handling.
        var handled = false
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                if (articlesDrawer.isDrawerOpen(GravityCompat.END)) {
                    articlesDrawer.closeDrawer(GravityCompat.END)
                } else {
                    articlesDrawer.openDrawer(GravityCompat.END)
                }
            } catch (e: Exception) {
                Log.d("D_PDD", "Ошибка закрытия/открытия меню с пунктами", e)
            }
            handled = true
        }

        return if (handled) true else super.onKeyDown(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Menu key events skip the default dispatch: a key-down goes straight to onKeyDown and
        // toggles the drawer, and a key-up goes to onKeyUp. Null events and other keys use the
        // default path.
        return if (event != null && event.keyCode == KeyEvent.KEYCODE_MENU)
            if (event.action == KeyEvent.ACTION_DOWN)
                onKeyDown(event.keyCode, event)
            else
                onKeyUp(event.keyCode, event)
        else super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the font dialog keeps its window from outliving the activity.
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(searchArticleText.windowToken, 0)
        // Clears the reference set in onResume, so the static field does not keep a destroyed
        // activity.
        GlobalStatic.staticArticleActivity = null
    }

    companion object {
        /**
         * Intent extra keys: ARTICLE_EXTRA carries a serializable ContentSendClass and
         * ARTICLE_EXTRA_SEARCH a string. SPEECH_REQUEST_MODE is the request code matched in
         * onActivityResult.
         */
        val ARTICLE_EXTRA = "ARTICLE_EXTRA"
        val ARTICLE_EXTRA_SEARCH = "ARTICLE_EXTRA_SEARCH"
        val SPEECH_REQUEST_MODE = 101
    }
}

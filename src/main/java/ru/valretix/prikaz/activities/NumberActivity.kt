/*
 * Lets the user look up items by number: the entered or spoken text is trimmed and lower-cased,
 * then queried on a background thread, and the results are bound to a RecyclerView on the main
 * thread. During a search the font-size menu item is hidden, and it is shown again when results
 * arrive. A non-blank query is saved on configuration change, and onCreate runs it again. A banner
 * ad and an interstitial are loaded up front. The interstitial may be shown on back or up
 * navigation, and it is reloaded after each close.
 */
package ru.valretix.prikaz.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.util.Locale

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.SearchNumberAdapter
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.PointDialog

class NumberActivity: AppCompatActivity() {

    /**
     * Set when a search returns rows, and set to null by the clear button; the font dialog calls
     * notifyDataSetChanged on it only when it is non-null.
     */
    internal var searchAdapter: SearchNumberAdapter? = null
    /**
     * Holds the hidden state of the font item between setMenuOff and onCreateOptionsMenu, because
     * the menu may not exist yet when a search starts.
     */
    private var menuOff = false
    /**
     * Null until onCreateOptionsMenu runs, so the menu toggles use safe calls and do nothing
     * before then.
     */
    private var contentMenu: Menu? = null
    private var mDialog: AlertDialog? = null
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        mAdView = findViewById(R.id.adViewSearch)
        // The banner is made visible only after an ad actually loads.
        mAdView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdView.visibility = View.VISIBLE
            }
        }
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.number_fullscreen)
        // Reloads after every close, so a later back or up press can show a fresh ad.
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        setSupportActionBar(main_toolbar)
        // Posted to the toolbar's queue, so the action bar changes run after the support action
        // bar is set up.
        main_toolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Найти пункт"
        }
        searchRecyclerView.setHasFixedSize(true)
        searchRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // Returns the screen to its empty state and drops the adapter, so a later font change does
        // not refresh a list that is no longer shown.
        closeViewBtn.setOnClickListener {
            editTextView.text.clear()
            searchRecyclerView.visibility = View.GONE
            progressBarSearch.visibility = View.GONE
            nothingSearch.visibility = View.VISIBLE
            searchAdapter = null
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
            supportActionBar!!.subtitle = ""
        }
        // If no speech recognizer can handle the intent, startActivityForResult throws; the catch
        // logs it and shows a toast instead of crashing.
        voiceViewBtn.setOnClickListener {
            try {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                startActivityForResult(intent, SearchActivity.SPEECH_REQUEST_MODE)
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка открытия окна Android Speech", e)
                Toast.makeText(this, getString(R.string.speech_text), Toast.LENGTH_SHORT).show()
            }
        }
        searchViewBtn.setOnClickListener { beginSearch() }
        // Blank text is ignored. For the search action the handler starts the search and still
        // returns false, so the event is also left to the default handling.
        editTextView.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (editTextView.text.toString().trim() == "") return@setOnEditorActionListener false
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    beginSearch()
                    return@setOnEditorActionListener false
                }
            }
            false
        }
        // Both values are read only on recreation, so a fresh start never runs a search
        // automatically.
        var returnSearch = false
        var searchText: String? = null
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(getString(R.string.SEARCH_TEXT))
            returnSearch = savedInstanceState.getBoolean(getString(R.string.SEARCH_ENABLE), false)
        }
        // The saved text was trimmed in onSaveInstanceState, so the restored field shows the
        // trimmed query.
        if (returnSearch && searchText != null) {
            editTextView.setText(searchText)
            beginSearch()
        }
        editTextView.hint = "№ пункта..."
    }

    private fun requestNewInterstitial() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    private fun beginSearch() {
        // Rejects null, empty or whitespace-only input, such as "   ", before any UI state
        // changes.
        if (editTextView.text == null || editTextView.text.toString().trim() == "") return
        // Hides the font item while the query runs. setMenuOn in the uiThread block shows it
        // again, both when rows are found and when none are.
        setMenuOff()
        supportActionBar!!.subtitle = ""
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
        searchRecyclerView.visibility = View.GONE
        progressBarSearch.visibility = View.VISIBLE
        nothingSearch.visibility = View.GONE
        // Read here on the main thread; the query and the subtitle both use it.
        val text = editTextView.text.toString()
        // The lookup runs off the main thread. For example, "  12 " becomes "12" before it is
        // passed to getNumberSearchResult.
        doAsync {
            val number = text.trim().toLowerCase(Locale.ROOT)
            val searchResult = DBServiceClass.getNumberSearchResult(applicationContext, number)
            uiThread {
                // With no rows the adapter is detached and the placeholder view is shown instead
                // of the list.
                if (searchResult.isEmpty()) {
                    searchRecyclerView.adapter = null
                    searchRecyclerView.visibility = View.GONE
                    progressBarSearch.visibility = View.GONE
                    nothingSearch.visibility = View.VISIBLE
                } else {
                    // Whether the point is a favorite is read from the database at click time, not
                    // at search time. A null item.data is passed to the dialog as an empty string.
                    searchAdapter = SearchNumberAdapter(object: OnSearchClickListeners {
                        override fun onItemClick(item: SearchClass) {
                            val data = if (item.data == null) "" else item.data.toString()
                            val isFavorite = DBServiceClass.isPointFavorite(applicationContext, item.guid)
                            PointDialog.newInstance(ContentSendClass(item.id, item.guid, item.name, data, item.articleName, isFavorite), "")
                                .show(supportFragmentManager, "POINT_DIALOG_TAG")
                        }
                    }, applicationContext, searchResult)
                    // This second listener opens the item's article in ArticlesActivity. The
                    // article is looked up by item.articleId, but the branch is chosen by item.id
                    // being non-zero.
                    searchAdapter!!.setOnRightClickListeners(object: OnSearchClickListeners {
                        override fun onItemClick(item: SearchClass) {
                            val contClass = DBServiceClass.getArticleById(applicationContext, item.articleId)
                            if (item.id != 0) {
                                val csc = ContentSendClass(contClass.id, contClass.guid, contClass.textNum, contClass.name)
                                startActivity(Intent(applicationContext, ArticlesActivity::class.java).putExtra(ArticlesActivity.ARTICLE_EXTRA, csc))
                            } else {
                                Toast.makeText(this@NumberActivity, "Не удалось открыть раздел", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                    searchRecyclerView.adapter = searchAdapter
                    progressBarSearch.visibility = View.GONE
                    nothingSearch.visibility = View.GONE
                    searchRecyclerView.visibility = View.VISIBLE
                }
                // The subtitle uses the untrimmed searched text, for example "«12»".
                val subtitle = "«" + text + "»"
                supportActionBar!!.subtitle = subtitle
                setMenuOn()
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search_font-> {
                // While the progress bar is visible, a toast is shown instead of the dialog, so
                // the font cannot change mid-search.
                if (progressBarSearch.visibility == View.VISIBLE) {
                    Toast.makeText(this, "Идёт поиск данных...", Toast.LENGTH_SHORT).show()
                    return true
                }
                val items = arrayOf<CharSequence>(getString(R.string.small_font), getString(R.string.medium_font), getString(R.string.large_font))
                val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                builder.setTitle("Выберите размер")
                // Choice index 0, 1 or 2 is stored as font preference 1, 2 or 3. The adapter is
                // then notified so that visible rows rebind with the new size.
                builder.setItems(items) { _, which ->
                    when (which) {
                        0 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 1, applicationContext)
                            if (searchAdapter != null) searchAdapter!!.notifyDataSetChanged()
                        }
                        1 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 2, applicationContext)
                            if (searchAdapter != null) searchAdapter!!.notifyDataSetChanged()
                        }
                        2 -> {
                            ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 3, applicationContext)
                            if (searchAdapter != null) searchAdapter!!.notifyDataSetChanged()
                        }
                    }
                }
                // Kept in a field so that onDestroy can dismiss it if it is still open.
                mDialog = builder.create()
                mDialog?.show()
                return true
            }
            android.R.id.home -> {
                // The interstitial is shown only when it is loaded and isAdsTime agrees. The
                // activity finishes in every case.
                if (mInterstitialAd.isLoaded) {
                    if (ServiceClass.isAdsTime(applicationContext)) mInterstitialAd.show()
                }
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)

        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // For a blank field nothing is saved, so SEARCH_ENABLE stays absent and onCreate's default
        // false prevents a search on restore.
        if (editTextView.text == null || editTextView.text.toString().trim() == "") return
        outState.putBoolean(getString(R.string.SEARCH_ENABLE), true)
        val searchText = editTextView.text.toString().trim()
        outState.putString(getString(R.string.SEARCH_TEXT), searchText)
    }

    /**
     * Clears the flag and shows the font item. This is a no-op on the menu if it is not created
     * yet.
     */
    internal fun setMenuOn() {
        menuOff = false
        val item = contentMenu?.findItem(R.id.action_search_font)
        item?.isVisible = true
    }

    private fun setMenuOff() {
        // Remembered for a menu that is created later, e.g. after a restored search has begun.
        menuOff = true
        val item = contentMenu?.findItem(R.id.action_search_font)
        item?.isVisible = false
    }

    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            if (ServiceClass.isAdsTime(applicationContext)) mInterstitialAd.show()
        }
        super.onBackPressed()
    }
    /**
     * Reapplies the hidden state when the menu is created after a search has already started.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        contentMenu = menu
        if (menuOff) setMenuOff()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with this request code is handled; everything else goes
        // straight to the superclass.
        if (requestCode == SPEECH_REQUEST_MODE && resultCode == Activity.RESULT_OK) {
            try {
                val matches = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // A null list gives "", which beginSearch rejects as blank. An empty list makes
                // matches[0] throw, and the catch below turns that into a toast.
                val result: String? = if (matches == null) "" else matches[0]
                if (result != null) {
                    editTextView.setText(result)
                    beginSearch()
                }
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка обработки результата Android Speech", e)
                Toast.makeText(this, getString(R.string.speech_error), Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Closes any open font dialog and hides the keyboard as the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDialog?.dismiss()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
    }

    companion object {
        /**
         * Request code 101 checked by onActivityResult to recognise the speech result.
         */
        val SPEECH_REQUEST_MODE = 101
    }
}

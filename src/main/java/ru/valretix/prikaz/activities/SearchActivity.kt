/*
 * Searches a local database for text the user types or speaks and lists the matches, opening a
 * dialog that fits the kind of match tapped. The search button, the keyboard search action, a
 * speech result and a restored saved state all lead to beginSearch. beginSearch hides the font
 * menu item, shows the progress bar, runs DBServiceClass.getSearchResult on a background thread,
 * then on the main thread shows either a new SearchAdapter or the empty view and shows the menu
 * item again. menuOff and contentMenu let setMenuOff, setMenuOn and onCreateOptionsMenu agree on
 * whether the font item is visible. An interstitial ad is reloaded after each close and may be
 * shown when leaving by back or home.
 */
package ru.valretix.prikaz.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.SearchAdapter
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.classes.SignDataClass
import ru.valretix.prikaz.enums.ProgramArticleEnum
import ru.valretix.prikaz.listeners.OnSearchClickListeners
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.ImageDialog
import ru.valretix.prikaz.widgets.PenaltyDialog
import ru.valretix.prikaz.widgets.PointDialog

class SearchActivity : AppCompatActivity() {

    /**
     * Replaced by a new adapter on each non-empty result and set to null by the close button; the
     * font dialog reaches it through a safe call.
     */
    var searchAdapter: SearchAdapter? = null

    /**
     * Assigned in onCreate before any listener can run; onBackPressed and the home item read
     * isLoaded from it.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private var contentMenu: Menu? = null
    /**
     * True from the start of a search until its results are shown, so a menu created in that
     * window still hides the font item.
     */
    private var menuOff = false
    /**
     * Holds the font-size dialog so onDestroy can dismiss it.
     */
    private var mDialog: AlertDialog? = null
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        mAdView = findViewById(R.id.adViewSearch)
        // The banner is made visible only once an ad has actually loaded.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdView.visibility = View.VISIBLE
            }
        }
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.search_fullscreen)
        mInterstitialAd.adListener = object : AdListener() {
            // Loading a fresh ad after each close means a later exit can show another one.
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        setSupportActionBar(findViewById(R.id.main_toolbar))
        // The action bar setup is posted to the toolbar, so it runs later on the main thread
        // rather than inside onCreate.
        findViewById<Toolbar>(R.id.main_toolbar).post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Поиск"
        }
        searchRecyclerView.setHasFixedSize(true)
        searchRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(applicationContext)
        // Resets the screen to its empty state: clears the text, hides the results and progress
        // bar, drops the adapter and hides the keyboard.
        closeViewBtn.setOnClickListener {
            editTextView.text.clear()
            searchRecyclerView.visibility = View.GONE
            progressBarSearch.visibility = View.GONE
            nothingSearch.visibility = View.VISIBLE
            searchAdapter = null
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
            supportActionBar!!.subtitle = ""
        }
        voiceViewBtn.setOnClickListener {
            try {
                // Any exception thrown while starting speech recognition is caught here, for
                // example when no app handles the action, and the user gets a toast instead of a
                // crash.
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                startActivityForResult(intent, SPEECH_REQUEST_MODE)
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка открытия окна Android Speech", e)
                Toast.makeText(this, getString(R.string.speech_text), Toast.LENGTH_SHORT).show()
            }
        }
        searchViewBtn.setOnClickListener { beginSearch() }
        // A search starts only for non-blank text and the IME search action. Returning false
        // leaves the event unconsumed, so default editor handling still runs.
        editTextView.setOnEditorActionListener { _, actionId, _ ->
            if (editTextView.text.toString().trim() != "") {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    beginSearch()
                }
            }
            return@setOnEditorActionListener false
        }
        var returnSearch = false
        var searchText: String? = null
        // Reads the flag and trimmed text that onSaveInstanceState writes; both must be present
        // for the search to be rerun.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(getString(R.string.SEARCH_TEXT))
            returnSearch = savedInstanceState.getBoolean(getString(R.string.SEARCH_ENABLE), false)
        }
        if (returnSearch && searchText != null) {
            editTextView.setText(searchText)
            beginSearch()
        }
        editTextView.inputType = InputType.TYPE_CLASS_TEXT
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Text that is blank or only whitespace returns here before any view changes, so the current
     * results stay on screen.
     */
    private fun beginSearch() {
        if (editTextView.text == null || editTextView.text.toString().trim() == "") {
            return
        }
        // Hiding the font item first keeps the font dialog from opening while the query runs;
        // setMenuOn undoes this once results are shown.
        setMenuOff()
        supportActionBar!!.subtitle = ""
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
        searchRecyclerView.visibility = View.GONE
        progressBarSearch.visibility = View.VISIBLE
        nothingSearch.visibility = View.GONE
        // The database query runs off the main thread, on the text read here. The query text is
        // trimmed and lowercased, so "  Стоп " is searched as "стоп".
        val text = editTextView.text.toString()
        doAsync {
            val result: List<SearchClass> =
                DBServiceClass.getSearchResult(applicationContext, text.trim().lowercase())
            uiThread {
                if (result.isEmpty()) {
                    searchRecyclerView.adapter = null
                    searchRecyclerView.visibility = View.GONE
                    progressBarSearch.visibility = View.GONE
                    nothingSearch.visibility = View.VISIBLE
                } else {
                    // Each click reads its details from the database at tap time and picks a
                    // dialog by item.type. Types not matched below do nothing.
                    searchAdapter = SearchAdapter(object : OnSearchClickListeners {
                        override fun onItemClick(item: SearchClass) {
                            when (item.type) {
                                ProgramArticleEnum.LAW -> {
                                    // The favorite flag is looked up for this guid on each tap,
                                    // and a null data field becomes empty info text.
                                    PointDialog
                                        .newInstance(
                                            ContentSendClass(
                                                id = item.id,
                                                guid = item.guid,
                                                name = item.name,
                                                info = item.data ?: "",
                                                articleName = item.articleName,
                                                isFavorite = DBServiceClass.isPointFavorite(
                                                    applicationContext, item.guid
                                                )
                                            ),
                                            searchText = item.searchText
                                        )
                                        .show(supportFragmentManager, "POINT_DIALOG_TAG")
                                }
                                ProgramArticleEnum.SIGN -> {
                                    // The list holds zero or one sign. If the lookup returns null,
                                    // the image dialog still opens with an empty list.
                                    val mList = ArrayList<SignDataClass>()
                                    DBServiceClass.getSignByName(applicationContext, item.name, item.signType)?.let {
                                        mList.add(it)
                                    }
                                    ImageDialog
                                        .newInstance(ArrayList(mList), item.signType, searchText = item.searchText)
                                        .show(supportFragmentManager, "IMAGE_DIALOG_TAG")
                                }
                                ProgramArticleEnum.PENALTY -> {
                                    // If no penalty matches the guid, no dialog is shown.
                                    DBServiceClass.getPenaltyByGuid(applicationContext, item.guid)?.let {
                                        PenaltyDialog
                                            .newInstance(it, searchText = item.searchText)
                                            .show(supportFragmentManager, "PENALTY_DIALOG_TAG")
                                    }
                                }
                                else -> {}
                            }
                        }
                    }, applicationContext, result)
                    searchRecyclerView.adapter = searchAdapter
                    progressBarSearch.visibility = View.GONE
                    nothingSearch.visibility = View.GONE
                    searchRecyclerView.visibility = View.VISIBLE
                }
                // The subtitle shows the untrimmed searched text in guillemets, e.g. «стоп». It is
                // set for both empty and non-empty results.
                val sub = "«$text»"
                supportActionBar!!.subtitle = sub
                // Runs after both the empty and non-empty branches, so the font item always comes
                // back once a search finishes.
                setMenuOn()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The interstitial is shown only when it is loaded and ServiceClass.isAdsTime allows
            // it. finish() runs either way.
            android.R.id.home -> {
                if (mInterstitialAd.isLoaded && ServiceClass.isAdsTime(applicationContext))
                    mInterstitialAd.show()
                finish()
                return true
            }
            R.id.action_search_font -> {
                // A visible progress bar means a search is still running; the tap is consumed with
                // a toast and no dialog opens.
                if (progressBarSearch.visibility == View.VISIBLE) {
                    Toast.makeText(this, "Идёт поиск данных...", Toast.LENGTH_SHORT).show()
                    return true
                }
                val sizes = arrayOf<CharSequence>(
                    getString(R.string.small_font),
                    getString(R.string.medium_font),
                    getString(R.string.large_font)
                )
                val fontBuilder =
                    AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                fontBuilder.setTitle("Выберите размер")
                // The list position maps to a stored value one higher: small (0) stores 1, medium
                // (1) stores 2, large (2) stores 3. The adapter is then notified so the rows on
                // screen are rebound.
                fontBuilder.setItems(sizes) { _, which ->
                    if (which == 0) {
                        ServiceClass
                            .setSharedPrefInt(
                                getString(R.string.FONT_SIZE_PREF),
                                1,
                                applicationContext
                            )
                        searchAdapter?.notifyDataSetChanged()
                    } else if (which == 1) {
                        ServiceClass
                            .setSharedPrefInt(
                                getString(R.string.FONT_SIZE_PREF),
                                2,
                                applicationContext
                            )
                        searchAdapter?.notifyDataSetChanged()
                    } else if (which == 2) {
                        ServiceClass
                            .setSharedPrefInt(
                                getString(R.string.FONT_SIZE_PREF),
                                3,
                                applicationContext
                            )
                        searchAdapter?.notifyDataSetChanged()
                    }
                }
                // Kept in mDialog so onDestroy can dismiss it if the activity goes away while it
                // is open.
                mDialog = fontBuilder.create()
                mDialog?.show()
                return true
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes state only for non-blank text and stores it trimmed, so " знак " is saved as "знак";
     * onCreate then reruns the search.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (editTextView.text != null && editTextView.text.toString().trim() != "") {
            outState.putBoolean(getString(R.string.SEARCH_ENABLE), true)
            val search = editTextView.text.toString().trim()
            outState.putString(getString(R.string.SEARCH_TEXT), search)
        }
    }

    /**
     * Clears the flag and shows the font item if the menu already exists; onCreateOptionsMenu
     * covers the case where it does not exist yet.
     */
    fun setMenuOn() {
        menuOff = false
        contentMenu?.findItem(R.id.action_search_font)?.isVisible = true
    }

    private fun setMenuOff() {
        // Remembered for a menu that is created later, e.g. after a restored search has begun.
        menuOff = true
        contentMenu?.findItem(R.id.action_search_font)?.isVisible = false
    }

    override fun onBackPressed() {
        // The ad check happens before super.onBackPressed, so the interstitial opens as the
        // activity closes.
        if (mInterstitialAd.isLoaded && (ServiceClass.isAdsTime(applicationContext))) {
            mInterstitialAd.show()
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is kept in contentMenu so setMenuOn and setMenuOff can reach the font item
        // later.
        menuInflater.inflate(R.menu.search_menu, menu)
        contentMenu = menu
        // Reapplies a hide that was asked for before the menu existed, such as during a search
        // restored in onCreate.
        if (menuOff) {
            setMenuOff()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for the speech request code is handled; every result is still
        // passed to super.
        if (requestCode == SPEECH_REQUEST_MODE && resultCode == RESULT_OK) {
            try {
                // Takes the first recognized phrase. A null list gives empty text, which
                // beginSearch ignores, and a null data intent throws into the catch, which shows a
                // toast.
                val result = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val spokenText = result?.get(0) ?: ""
                editTextView.setText(spokenText)
                beginSearch()
            } catch (error: Exception) {
                Log.e("PDD", "Ошибка обработки результата Android Speech", error)
                Toast.makeText(this, getString(R.string.speech_error), Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog here and hiding the keyboard run after super.onDestroy, using the
        // editor's window token.
        mDialog?.dismiss()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
    }

    companion object {
        /**
         * Request code that links the speech intent started by voiceViewBtn to its result in
         * onActivityResult.
         */
        val SPEECH_REQUEST_MODE = 101
    }

}

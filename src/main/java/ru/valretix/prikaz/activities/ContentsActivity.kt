/*
 * Shows the table of contents from DBServiceClass as a list, opens a section in ArticlesActivity
 * on tap, toggles sections as favourites and narrows the list with a search bar that takes typed
 * or spoken text. The adapter is built once in onCreate, and after each favourite toggle it is
 * refilled from the database, keeping the current query if the search bar is open. Whether the
 * search bar is open, and its text, survive recreation through onSaveInstanceState. The options
 * menu is usually created after onCreate, so the menuOff flag holds the "hide the search icon"
 * state until onCreateOptionsMenu runs. Speech results come back through onActivityResult under
 * SPEECH_REQUEST_MODE and are written into the search field, which filters the list the same way
 * typing does.
 */
package ru.valretix.prikaz.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_contents.*

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.ContentAdapter
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.listeners.OnContentClickListener
import ru.valretix.prikaz.listeners.OnFixClickListener
import ru.valretix.prikaz.services.DBServiceClass

class ContentsActivity : AppCompatActivity() {
    /**
     * Set when a restored search bar means the search icon must be hidden; onCreateOptionsMenu
     * reads it because contentMenu is normally still null during onCreate.
     */
    private var menuOff = false
    private var contentMenu: Menu? = null
    /**
     * Request code that onActivityResult checks to recognise the speech-recognition reply.
     */
    private val SPEECH_REQUEST_MODE = 101
    private var adapter: ContentAdapter? = null

    override fun onCreate(savedIState: Bundle?) {
        super.onCreate(savedIState)
        setContentView(R.layout.activity_contents)

        //кнопка назад
        setSupportActionBar(search_toolbar)

        // The block runs later on the UI thread, after onCreate has returned.
        search_toolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.content_str)
        }

        //Обновить дату обновления в списке
        
        changesText.text = "С последними изменениями от " + DBServiceClass.getLastLawDateChange(applicationContext)

        //recycler view

        contentsRecyclerView.setHasFixedSize(true)
        contentsRecyclerView.layoutManager = LinearLayoutManager(applicationContext)

        adapter = ContentAdapter(object : OnContentClickListener {
            override fun onItemClick(item: ContentClass) {

                // An id of 0 marks a section that cannot be opened, so only a toast is shown for
                // it.
                if (item.id != 0) {
                    // Only id, guid, textNum and name are passed to ArticlesActivity inside the
                    // ContentSendClass extra.
                    val csc = ContentSendClass(item.id, item.guid, item.textNum, item.name)
                    startActivity(Intent(applicationContext, ArticlesActivity::class.java).putExtra(ArticlesActivity.ARTICLE_EXTRA, csc))
                } else {
                    val toast = Toast.makeText(this@ContentsActivity, "Не удалось открыть раздел", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }, applicationContext, DBServiceClass.getContents(applicationContext).toMutableList())

        adapter!!.setOnFixClickListener(object : OnFixClickListener {
            override fun onFixItemClick(isFix: Boolean, item: ContentClass) {
                // isFix is the item's state before the click, so true means remove and false means
                // add; a toast appears only when the database call returns true.
                if (isFix) {
                    //был избранным, удалить из избранного
                    if (DBServiceClass.removeFromFixContent(applicationContext, item.guid)) {
                        val toast = Toast.makeText(this@ContentsActivity, "Раздел убран из избранного", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {
                    if (DBServiceClass.addFixContent(applicationContext, item.guid)) {
                        val toast = Toast.makeText(this@ContentsActivity, "Раздел добавлен в избранное", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                //Обновить список с учётом поиска
                if (searchLayout.visibility == View.VISIBLE) {
                    val search = searchText.text.toString().trim()
                    adapter!!.swapFilter(DBServiceClass.getContents(applicationContext), search)
                } else {
                    adapter!!.swap(DBServiceClass.getContents(applicationContext))
                }
            }
        })

        contentsRecyclerView.adapter = adapter

        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Each edit filters with the raw, untrimmed text, and the resulting item count
                // then picks the view: for example, a query that matches nothing gives 0 items,
                // which hides the list and the date line and shows nothingPanel.
                adapter!!.filterData(charSequence.toString())

                if (adapter!!.itemCount > 0) {
                    nothingPanel.visibility = View.GONE
                    changesText.visibility = View.VISIBLE
                    contentsRecyclerView.visibility = View.VISIBLE
                } else {
                    nothingPanel.visibility = View.VISIBLE
                    changesText.visibility = View.GONE
                    contentsRecyclerView.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // If no app can handle the recognition intent, startActivityForResult throws, and the
        // catch logs the error and shows a toast instead of crashing.
        voiceButton.setOnClickListener {
            try {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                startActivityForResult(intent, SPEECH_REQUEST_MODE)
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка открытия окна Android Speech", e)
                val toast = Toast.makeText(this@ContentsActivity, getString(R.string.speech_text), Toast.LENGTH_SHORT)
                toast.show()
            }

        }

        clearButton.setOnClickListener {
            // With text present, a press only clears it, and the watcher then refilters the list;
            // on an empty or whitespace-only field, the press hides the bar and the keyboard and
            // brings back the search icon.
            if (searchText.text.toString().trim() != "") {
                //чистим строку
                searchText.text.clear()
            } else {
                //скрываем строку
                searchLayout.visibility = View.GONE
                searchText.text.clear()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchText.windowToken, 0)
                setMenuOn()
            }
        }

        // This local searchText shadows the synthetic view property, so the view is reached below
        // as this.searchText.
        var enable = false
        var searchText: String? = null

        if (savedIState != null) {
            searchText = savedIState.getString(getString(R.string.SEARCH_TEXT))
            enable = savedIState.getBoolean(getString(R.string.SEARCH_ENABLE), false)
        }

        // The search bar is restored only if it was open when state was saved; contentMenu is
        // usually null at this point, so menuOff lets onCreateOptionsMenu hide the icon later.
        if (enable && searchText != null) {
            menuOff = true
            if(contentMenu!=null) {
                setMenuOff()
            }
            // Setting the text fires the TextWatcher, which reapplies the filter to the adapter.
            this.searchText.setText(searchText)
            searchLayout.visibility = View.VISIBLE
        }

    }

    /**
     * Both helpers use contentMenu!!, so they must run only after onCreateOptionsMenu has stored
     * the menu.
     */
    private fun setMenuOn() {
        contentMenu!!.findItem(R.id.action_search).isVisible = true
    }

    private fun setMenuOff() {
        contentMenu!!.findItem(R.id.action_search).isVisible = false
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.contents_menu, menu)
        contentMenu = menu

        if (menuOff) {
            setMenuOff()
        }

        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_advanced -> {
                startActivity(Intent(applicationContext, NumberActivity::class.java))
                return true
            }
            // The search icon stays hidden while the bar is open, and the keyboard is requested
            // only if the field actually took focus.
            R.id.action_search            -> {
                setMenuOff()
                searchLayout.visibility = View.VISIBLE
                //запрос фокуса
                if (searchText.requestFocus()) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is saved while the bar is hidden, so on recreation enable stays false and the
        // bar stays closed.
        if (searchLayout.visibility == View.VISIBLE) {
            outState.putBoolean(getString(R.string.SEARCH_ENABLE), true)
            outState.putString(getString(R.string.SEARCH_TEXT), searchText.text.toString().trim())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //Скрываю клавиатуру при переходе назад
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(searchText.windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled request or any other request code falls through to super unchanged.
        if (requestCode == SPEECH_REQUEST_MODE && resultCode == RESULT_OK) {
            try {
                val result = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // A null result list becomes an empty string, which clears the field; otherwise
                // the first candidate is used. An empty list or a null data intent throws, and the
                // catch turns that into a toast.
                val spokenText: String? = if (result == null) "" else result[0]

                if (spokenText != null) {
                    searchText.setText(spokenText)
                }
            } catch (e: Exception) {
                Log.e("PDD", "Ошибка обработки результата Android Speech", e)
                val toast = Toast.makeText(this, getString(R.string.speech_error), Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}

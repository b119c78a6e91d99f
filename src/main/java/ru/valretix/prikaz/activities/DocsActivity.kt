/*
 * Lists the extra materials from DBServiceClass.getAllDocs and handles a tap by the document's
 * type. "DOC_LINK" entries ask for confirmation and then open a store page, while every other type
 * opens MaterialActivity with the item's id and type. The confirmation dialog is kept in mDialog
 * so that onDestroy can dismiss it. The toolbar's home button finishes the activity.
 */
package ru.valretix.prikaz.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.DocAdapter
import ru.valretix.prikaz.classes.DocClass
import ru.valretix.prikaz.listeners.OnDocClickListener
import ru.valretix.prikaz.services.DBServiceClass

class DocsActivity : AppCompatActivity() {

    private var adapter: DocAdapter? = null
    /**
     * Held so that onDestroy can dismiss a dialog that is still showing, rather than leaving its
     * window attached to a destroyed activity.
     */
    private var mDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_docs)

        //кнопка назад

        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)

        toolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Дополнительные материалы"
        }

        //recycler view

        adapter = DocAdapter(object : OnDocClickListener {
            override fun onDocClick(item: DocClass) {
                if (item.docType == "DOC_LINK") {
                    val mBuilder = AlertDialog.Builder(this@DocsActivity, R.style.AppCompatAlertDialogStyle)
                    mBuilder.setMessage("Открыть страницу приложения в магазине Google Play?")
                        .setPositiveButton("ДА") { dialogInterface, i ->
                            item.data = DBServiceClass.getDocDataById(applicationContext, item.id)
                            // item.data is loaded from the database only after the user confirms,
                            // and it is used as the package id in the store URI.
                            val uri = Uri.parse("market://details?id=" + item.data)
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            // With NO_HISTORY, the opened store screen is not kept in history once
                            // the user leaves it.
                            goToMarket.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            )
                            // If no app handles the market: scheme, startActivity throws, and the
                            // same page is opened as a web URL instead; a failure of that second
                            // call is not caught.
                            try {
                                startActivity(goToMarket)
                            } catch (e: Exception) {
                                startActivity(
                                    Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + item.data))
                                )
                            }
                        }
                        .setNegativeButton("НЕТ") { dialogInterface, i -> }
                    mDialog = mBuilder.create()
                    mDialog?.show()
                } else {
                    // Any type other than the link goes to MaterialActivity, with the id under
                    // "MATERIAL_EXTRA" and the type string under "MATERIAL_TYPE"; that screen has
                    // to read the same keys.
                    startActivity(
                        Intent(applicationContext, MaterialActivity::class.java).putExtra("MATERIAL_EXTRA", item.id).putExtra("MATERIAL_TYPE", item.docType)
                    )
                }
            }
        }, DBServiceClass.getAllDocs(applicationContext).toMutableList())

        findViewById<RecyclerView>(R.id.docsRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.docsRecyclerView).layoutManager = LinearLayoutManager(applicationContext)

        findViewById<RecyclerView>(R.id.docsRecyclerView).adapter = adapter
    }

    //press back
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back arrow arrives as android.R.id.home and closes this screen; other
        // items go to the default handling.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mDialog?.dismiss()
    }
}

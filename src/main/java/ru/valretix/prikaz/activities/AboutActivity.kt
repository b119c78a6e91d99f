/*
 * Shows an about screen whose buttons each start an outside action: a feedback email through a
 * chooser, a rating prompt, a products screen, the no-ads package or its store listing, and two
 * web pages. Click handlers and likeOrNot store every dialog they build in the one dialog field,
 * so each new dialog replaces the previous reference, and onDestroy dismisses only the latest one.
 * Store links first try the market scheme and switch to a web address when starting that intent
 * throws.
 */
package ru.valretix.prikaz.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import java.util.Locale
import ru.valretix.prikaz.R

class AboutActivity : AppCompatActivity() {

    /**
     * Holds the dialog created most recently so onDestroy can dismiss it. It stays null until a
     * button opens a dialog.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        setSupportActionBar(findViewById(R.id.main_toolbar))
        // The action bar is styled in a posted task that runs after onCreate returns. The !! calls
        // rely on the line above having already set the toolbar as the support action bar.
        findViewById<Toolbar>(R.id.main_toolbar).post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "О приложении"
        }

        findViewById<Button>(R.id.emailButton).setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
            // The subject joins a fixed prefix, the app name from resources and a version text.
            // The likeOrNot email uses a different prefix, which tells the two kinds of message
            // apart.
            val subject = String.format(
                Locale.getDefault(),
                "Сообщение, " + getString(R.string.app_name) + ", версия - 1.3.2"
            )
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If no activity can take the chooser intent, the failure shows a short toast and the
            // screen stays open.
            try {
                startActivity(Intent.createChooser(emailIntent, "Отправить email..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this@AboutActivity, "Не удалось отправить email", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        findViewById<Button>(R.id.rateButton).setOnClickListener { likeOrNot() }

        findViewById<Button>(R.id.productsButton).setOnClickListener {
            val productsIntent = Intent(applicationContext, ProductsActivity::class.java)
            startActivity(productsIntent)
        }

        findViewById<Button>(R.id.noadsButton).setOnClickListener {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry. That null decides whether the dialog offers to open the app or its
            // store listing.
            val launchIntent =
                packageManager.getLaunchIntentForPackage("ru.valretix.prikaznoads")
            if (launchIntent != null) {
                val builder = AlertDialog.Builder(this@AboutActivity, R.style.AppCompatAlertDialogStyle)
                builder.setMessage("Открыть приложение Приказ 664 (без рекламы)?")
                // The launch intent is looked up when the button is pressed and reused when ДА is
                // tapped, with no second lookup.
                builder.setPositiveButton("ДА") { _, _ -> startActivity(launchIntent) }
                // The empty listener adds a НЕТ button that only closes the dialog.
                builder.setNegativeButton("НЕТ") { _, _ -> }
                dialog = builder.create()
                dialog?.show()
            } else {
                val builder = AlertDialog.Builder(this@AboutActivity, R.style.AppCompatAlertDialogStyle)
                builder.setMessage("Открыть страницу приложения Приказ 664 (без рекламы) в магазине Google Play?")
                builder.setPositiveButton("ДА") { _, _ ->
                    val marketIntent =
                        Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=ru.valretix.prikaznoads".toUri()
                        )
                    // NO_HISTORY keeps the store activity out of the back stack once the user
                    // leaves it.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    // When no app handles the market scheme, startActivity throws, and the catch
                    // opens the same package listing over http in a browser.
                    try {
                        startActivity(marketIntent)
                    } catch (e: Exception) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "http://play.google.com/store/apps/details?id=ru.valretix.prikaznoads".toUri()
                            )
                        )
                    }
                }
                builder.setNegativeButton("НЕТ") { _, _ -> }
                dialog = builder.create()
                dialog?.show()
            }
        }

        findViewById<Button>(R.id.siteButton).setOnClickListener {
            val internetIntent =
                Intent(Intent.ACTION_VIEW, "http://pravo.gov.ru".toUri())
            // This view intent and the privacy one below are started directly, with no catch
            // around them.
            startActivity(internetIntent)
        }

        findViewById<Button>(R.id.privacyButton).setOnClickListener {
            // The privacy address is read from a string resource, so it can change without editing
            // this code.
            val browserIntent =
                Intent(Intent.ACTION_VIEW, getString(R.string.privacy_link).toUri())
            startActivity(browserIntent)
        }
    }

    /**
     * Builds a prompt with two actions. ОЦЕНИТЬ opens this app's own listing, using the same
     * market-then-web fallback as the no-ads dialog. НЕ ПОНРАВИЛОСЬ sends feedback email through
     * the same chooser flow as the email button.
     */
    private fun likeOrNot() {
        val builder = AlertDialog.Builder(this@AboutActivity, R.style.AppCompatAlertDialogStyle)
        builder.setTitle("Пожалуйста, оцените приложение")
        builder.setMessage("Нам очень важно Ваше мнение! Если приложение не понравилось, " +
                "напишите почему, если приложение Вам понравилось, " +
                "поставьте пожалуйста оценку")
        builder.setPositiveButton("ОЦЕНИТЬ") { _, _ ->
            val marketIntent: Intent = Intent(
                Intent.ACTION_VIEW,
                "market://details?id=ru.valretix.prikaz".toUri()
            )
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(marketIntent)
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "http://play.google.com/store/apps/details?id=ru.valretix.prikaz".toUri()
                    )
                )
            }
        }
        // The neutral slot holds the dislike action, and no negative button is set, so the user
        // dismisses the dialog by tapping outside it or pressing back.
        builder.setNeutralButton("НЕ ПОНРАВИЛОСЬ") { _, _ ->
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
            val subject = String.format(
                Locale.getDefault(),
                "Приложение не понравилось, "  + getString(R.string.app_name) + ", версия - 1.3.2"
            )
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(Intent.createChooser(emailIntent, "Отправить email..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this@AboutActivity, "Не удалось отправить email", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // This assignment overwrites any earlier dialog reference, even one still showing.
        dialog = builder.create()
        dialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the id of the up arrow enabled in onCreate. Calling finish returns
        // to whichever screen opened this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here stops a dialog that is still showing from outliving the activity window,
        // which Android would report as a leaked window.
        dialog?.dismiss()
    }
}

/*
 * Shows the app's home screen, with a side navigation drawer, a toolbar and shortcut tiles that
 * each open another screen. The drawer is driven by a list adapter whose click callback maps each
 * item's number to a screen or to one of two dialogs, one for rating the app and one for a
 * separate ad-free package. The last dialog shown is kept in one field so it can be dismissed when
 * the activity is destroyed. Back presses first close the drawer, then either need a second press
 * or ask for confirmation, depending on a stored preference. The hardware menu key is routed
 * straight to a drawer toggle.
 */
package ru.valretix.prikaz.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.MobileAds

import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.NavigationAdapter
import ru.valretix.prikaz.adapters.getNavigationItems
import ru.valretix.prikaz.classes.NavigationClass
import ru.valretix.prikaz.listeners.OnNavigationClickListener
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

class MainActivity : AppCompatActivity() {

    /**
     * Holds only the most recently created dialog; each helper overwrites it, and onDestroy
     * dismisses whatever it holds.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set by the first back press when the exit preference is on; onResume clears it again.
     */
    private var exitEnable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Runs before any screen is opened from here, so every screen started later finds the
        // database already prepared by this call.
        DBServiceClass.phantomCreateDb(applicationContext)
        MobileAds.initialize(this)

        setSupportActionBar(main_toolbar)

        // Queued on the toolbar's message queue, so it runs after onCreate returns;
        // setSupportActionBar above has already run, which is why the non-null assertions hold.
        main_toolbar.post{
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.app_name)
            supportActionBar!!.subtitle = "Версия: 1.3.2"
        }

        mainNavigationMenu.setHasFixedSize(true)
        mainNavigationMenu.layoutManager = LinearLayoutManager(applicationContext)
        mainNavigationMenu.adapter = NavigationAdapter(getNavigationItems(), applicationContext, object : OnNavigationClickListener{
            override fun onItemClick(item: NavigationClass){
                // Negative numbers are utility entries and positive ones are content screens; a
                // number with no branch here does nothing. The dialog entries (-4 and -2) leave
                // the drawer open, while every screen entry closes it so the drawer is shut when
                // the user comes back.
                when(item.num){
                    -4 -> {
                        noAdsLink()
                    }
                    -3 -> {
                        startActivity(Intent(applicationContext, ProductsActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    -2 -> {
                        likeOrNot()
                    }
                    -1 -> {
                        startActivity(Intent(applicationContext, SettingsActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    1 -> {
                        startActivity(Intent(applicationContext, ContentsActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    2 -> {
                        startActivity(Intent(applicationContext, SignContentsActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    3 -> {
                        startActivity(Intent(applicationContext, FavoriteActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    4 -> {
                        startActivity(Intent(applicationContext, NumberActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    5 -> {
                        startActivity(Intent(applicationContext, SearchActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                    6 -> {
                        startActivity(Intent(applicationContext, DocsActivity::class.java))
                        mainDrawer.closeDrawer(GravityCompat.START)
                    }
                }
            }
        })

        // The tiles and bottom buttons open the same screens as drawer entries 1 to 6 without
        // touching the drawer, since it is not open when they are tapped.
        lawLayoutClick.setOnClickListener{
            startActivity(Intent(applicationContext, ContentsActivity::class.java))
        }

        signLayoutClick.setOnClickListener{
            startActivity(Intent(applicationContext, SignContentsActivity::class.java))
        }

        penaltyLayoutClick.setOnClickListener{
            startActivity(Intent(applicationContext, NumberActivity::class.java))
        }

        favoriteLayoutClick.setOnClickListener{
            startActivity(Intent(applicationContext, FavoriteActivity::class.java))
        }

        searchBottom.setOnClickListener{
            startActivity(Intent(applicationContext, SearchActivity::class.java))
        }

        docsBottom.setOnClickListener{
            startActivity(Intent(applicationContext, DocsActivity::class.java))
        }

        likeBottom.setOnClickListener{
            likeOrNot()
        }

    }

    /**
     * Chooses between two dialogs by asking the package manager whether the ad-free package can be
     * launched: if a launch intent exists, "yes" starts it directly; otherwise "yes" sends the
     * user to its store page.
     */
    private fun noAdsLink(){
        val pm = packageManager
        val launchIntent: Intent? = pm.getLaunchIntentForPackage("ru.valretix.prikaznoads")

        if(launchIntent != null){
            val call = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            call.setMessage("Открыть приложение Приказ 664 (без рекламы)?")
            call.setPositiveButton("ДА") { _, _ ->
                startActivity(launchIntent)
            }
            call.setNegativeButton("НЕТ") { _, _ ->
            }
            dialog = call.create()
            dialog?.show()
        }
        else{
            val call = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            call.setMessage("Открыть страницу приложения Приказ 664 (без рекламы) в магазине Google Play?")
            call.setPositiveButton("ДА") { _, _ ->
                val no_adsApp = Uri.parse("market://details?id=ru.valretix.prikaznoads")
                val marketIntent = Intent(Intent.ACTION_VIEW, no_adsApp)
                // NO_HISTORY keeps the store activity out of the back stack once the user leaves
                // it, and MULTIPLE_TASK lets it start in its own task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                // If no app handles the market scheme, starting the intent throws, and the same
                // page is opened as a web link instead.
                try {
                    startActivity(marketIntent)
                }
                catch (exception: Exception){
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ru.valretix.prikaznoads")))
                }
            }
            call.setNegativeButton("НЕТ") { _, _ ->

            }
            dialog = call.create()
            dialog?.show()
        }
    }

    /**
     * Offers two ways out: the positive button opens this app's store page, with the same web-link
     * fallback as noAdsLink, and the neutral button starts an email chooser for negative feedback.
     */
    private fun likeOrNot(){
        val call = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        call.setTitle("Пожалуйста, оцените приложение")
        call.setMessage("Нам очень важно Ваше мнение! Если приложение не понравилось, напишите почему, если приложение Вам понравилось, поставьте пожалуйста оценку")
        call.setPositiveButton("ОЦЕНИТЬ") { _, _ ->
            val marketApp = Uri.parse("market://details?id=ru.valretix.prikaz")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketApp)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(marketIntent)
            }
            catch (exception: Exception){
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ru.valretix.prikaz")))
            }
        }
        call.setNeutralButton("НЕ ПОНРАВИЛОСЬ") { _, _ ->
            val email = Intent(Intent.ACTION_SEND)
            email.type = "message/rfc822"
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
            // The subject is built by concatenating the app name from resources into a fixed
            // phrase.
            email.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), "Приложение не понравилось, " + getString(R.string.app_name) + ", версия - 1.3.2"))
            email.putExtra(Intent.EXTRA_TEXT, "")
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // The chooser means several mail apps can be offered; if none can take the intent,
                // the ActivityNotFoundException is caught and a short toast is shown instead.
                startActivity(Intent.createChooser(email, "Отправить email..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, "Не удалось отправить email", Toast.LENGTH_SHORT).show()
            }
        }
        dialog = call.create()
        dialog?.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Every handled item returns true to mark the event as used; any other id falls through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            // The home button shows the menu icon set in onCreate, so here it toggles the drawer
            // rather than navigating up.
            android.R.id.home -> {
                if(mainDrawer.isDrawerOpen(GravityCompat.START)){
                    mainDrawer.closeDrawer(GravityCompat.START)
                }
                else{
                    mainDrawer.openDrawer(GravityCompat.START)
                }
                return true
            }
            R.id.action_apps -> {
                startActivity(Intent(applicationContext, ProductsActivity::class.java))
                mainDrawer.closeDrawer(GravityCompat.START)
                return true
            }
            R.id.action_about -> {
                startActivity(Intent(applicationContext, AboutActivity::class.java))
                mainDrawer.closeDrawer(GravityCompat.START)
                return true
            }
            R.id.action_noads -> {
                noAdsLink()
                return true
            }
        }

        return super.onOptionsItemSelected(item)

    }

    /**
     * An open drawer takes the back press for itself, and only then does the exit logic run.
     */
    override fun onBackPressed() {
        try {
            if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
                mainDrawer.closeDrawer(GravityCompat.START)
                return
            }
        }catch (error: Exception){
            Log.d("D_PDD", "Ошибка закрытия главного меню", error)
        }
        // With the preference on, the first press only arms exitEnable and shows a hint, and the
        // second press exits. Because only onResume clears the flag, it stays armed while the user
        // remains on this screen.
        if(ServiceClass.getSharedPrefBoolean(getString(R.string.EXIT_PREF), applicationContext)){
            if(exitEnable){
                closeApp()
            }
            else{
                exitEnable = true
                Toast.makeText(this, "Нажмите снова, чтобы выйти", Toast.LENGTH_SHORT).show()
            }
        }
        else{
            // With the preference off, every back press opens a confirmation dialog, and only its
            // positive button leaves the screen.
            val call = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            call.setTitle(R.string.exit_str)
            call.setPositiveButton(applicationContext.getString(R.string.yes_str)) { _, _ ->
                closeApp()
            }
            call.setNegativeButton(applicationContext.getString(R.string.no_str), null)
            dialog = call.create()
            dialog?.show()
                ?: super.onBackPressed()
        }
    }

    /**
     * Calls the superclass directly so that leaving skips this class's override; calling
     * onBackPressed() here would just arm the flag or show the dialog again.
     */
    private fun closeApp(){
        super.onBackPressed()
    }

    /**
     * The menu key toggles the drawer and returns true, so the key is treated as used. The try
     * block means a failure in the drawer is logged instead of crashing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if(keyCode == KeyEvent.KEYCODE_MENU){
            try {
                if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
                    mainDrawer.closeDrawer(GravityCompat.START)
                }
                else{
                    mainDrawer.openDrawer(GravityCompat.START)
                }
            }catch (error: Exception){
                Log.d("D_PDD", "Ошибка закрытия/открытия главного меню", error)
            }
            true
        }
        else{
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Menu key events are sent straight to onKeyDown or onKeyUp according to their action,
     * skipping the default dispatch, while all other keys go through the superclass as usual.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return if(event != null){
            if(event.keyCode == KeyEvent.KEYCODE_MENU){
                if(event.action == KeyEvent.ACTION_DOWN){
                    this.onKeyDown(event.keyCode, event)
                }
                else{
                    this.onKeyUp(event.keyCode, event)
                }
            }
            else{
                super.dispatchKeyEvent(event)
            }
        }
        else{
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Returning to this screen, for example from a screen opened above, disarms the double-press
     * exit, so two fresh presses are needed again.
     */
    override fun onResume() {
        super.onResume()
        exitEnable = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog here keeps a dialog that is still showing from outliving the
        // activity's window.
        dialog?.dismiss()
    }

}

/*
 * Settings screen that reads and writes three preferences through the ServiceClass
 * shared-preference helpers: a font size stored as 1, 2 or 3, a full-screen flag and an
 * exit-by-double-press flag. onCreate first shows each stored value, then attaches the listeners
 * that persist changes. The font panel opens a list dialog whose choice is saved and mirrored into
 * the label. The dialog is kept in mDialog so onDestroy can close it.
 */
package ru.valretix.prikaz.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import ru.valretix.prikaz.R
import ru.valretix.prikaz.services.ServiceClass

class SettingsActivity : AppCompatActivity() {
    /**
     * Latest font dialog, or null before the first click; each click replaces it.
     */
    private var mDialog : AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.main_toolbar))
        // Deferred until the toolbar has been posted. The !! relies on setSupportActionBar having
        // run just above.
        findViewById<Toolbar>(R.id.main_toolbar).post{
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle("Настройки")
        }
        // Stored codes 1 to 3 map to the small, medium and large labels. Any other value falls to
        // else and shows the medium label, the same as 2.
        when(ServiceClass.getSharedPrefInt(getString(R.string.FONT_SIZE_PREF),applicationContext)){
            1->{
                this.findViewById<TextView>(R.id.fontSettingsView)
                    .text="Мелкий"
            }
            2->{
                this.findViewById<TextView>(R.id.fontSettingsView)
                    .text="Средний"
            }
            3->{
                this.findViewById<TextView>(R.id.fontSettingsView)
                    .text="Большой"
            }
            else->{
                this.findViewById<TextView>(R.id.fontSettingsView)
                    .text="Средний"
            }
        }

        this.findViewById<LinearLayout>(R.id.fontPanel).setOnClickListener {
            val sizes = arrayOf(getString(R.string.small_font), getString(R.string.medium_font), getString(R.string.large_font))
            val adb : AlertDialog.Builder  = AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
            adb.setTitle("Выберите размер")
            // which is the index into sizes and the stored code is which + 1. For example, tapping
            // the third item (index 2) stores 3 and shows the large label.
            adb.setItems(sizes){_, which ->
                when(which){
                    0-> {
                        ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),1,applicationContext)
                        this.findViewById<TextView>(R.id.fontSettingsView)
                            .text="Мелкий"}
                    1-> {
                        ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),2,applicationContext)
                        this.findViewById<TextView>(R.id.fontSettingsView)
                            .text="Средний"}
                    2-> {
                        ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),3,applicationContext)
                        this.findViewById<TextView>(R.id.fontSettingsView)
                            .text="Большой"}

                }
            }
            // Kept in the field rather than a local so onDestroy can dismiss it if it is still
            // open.
            mDialog = adb.create()
            mDialog?.show()
        }

        // The checked state is restored before the listener is attached on the next statement, so
        // restoring it neither rewrites the preference nor shows a toast.
        findViewById<SwitchCompat>(R.id.fullScreenSwitch).isChecked = ServiceClass
            .getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF),applicationContext)
        // Every toggle is persisted at once, and a short toast confirms the new state.
        this.findViewById<SwitchCompat>(R.id.fullScreenSwitch).setOnCheckedChangeListener { _, isChecked ->
            ServiceClass.setSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF),isChecked,applicationContext)
            if(isChecked){
                Toast.makeText(this,"Полноэкранный режим включен", Toast.LENGTH_SHORT).show()
            }
            else{
                Toast.makeText(this,"Полноэкранный режим выключен", Toast.LENGTH_SHORT).show()
            }
        }
        // Same order as the full-screen switch: restore first, then listen.
        findViewById<SwitchCompat>(R.id.exitSwitch).isChecked = ServiceClass
            .getSharedPrefBoolean(getString(R.string.EXIT_PREF),applicationContext)
        findViewById<SwitchCompat>(R.id.exitSwitch).setOnCheckedChangeListener { _, isChecked ->
            ServiceClass.setSharedPrefBoolean(getString(R.string.EXIT_PREF),isChecked,applicationContext)
            if(isChecked){
                Toast.makeText(this,"Выход по двойному нажатию включен", Toast.LENGTH_SHORT).show()
            }
            else{
                Toast.makeText(this,"Выход по двойному нажатию выключен", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the toolbar home arrow is handled here, by finishing this activity. Other items go to
     * the superclass.
     */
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

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving its activity's
        // window.
        mDialog?.dismiss()
    }

}

/*
 * Shows one piece of extra material, looked up by an id passed in the intent, either as HTML text
 * or as a column of asset images with captions, chosen by a type string also passed in the intent.
 * onCreate reads the full-screen preference before inflating the layout and starts loading an
 * interstitial ad. The ad is loaded again each time it is closed, and is shown on back or home-up
 * when it is loaded and isAdsTime allows it. A font-size menu saves the choice as 1, 2 or 3 under
 * FONT_SIZE_PREF. It then resizes the text view directly, or rebuilds the whole image list.
 */
package ru.valretix.prikaz.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_material.*

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.DocClass
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass.Companion.getSharedPrefBoolean
import ru.valretix.prikaz.services.ServiceClass.Companion.getTextSizeSetting
import ru.valretix.prikaz.services.ServiceClass.Companion.isAdsTime
import ru.valretix.prikaz.services.ServiceClass.Companion.setSharedPrefInt

class MaterialActivity : AppCompatActivity() {

    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Kept so onDestroy can dismiss an open font dialog along with the activity.
     */
    private var mDialog:AlertDialog? = null
    /**
     * Stays 0 when the intent carries no MATERIAL_EXTRA; the same id is used for the doc lookup
     * and for the picture rows.
     */
    private var materialId:Int = 0
    private var material: DocClass? = null
    /**
     * Must be "DOC_TEXT" or "DOC_IMAGE" for onCreate and the font menu to change any content.
     */
    private var materialType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features have to be requested before setContentView, which is why this check
        // comes first.
        if(getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), applicationContext)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        setContentView(R.layout.activity_material)

        mInterstitialAd = InterstitialAd(this)

        mInterstitialAd.adUnitId = getString(R.string.material_fullscreen)

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()

        materialId = intent.getIntExtra(MATERIAL_EXTRA, 0)
        // A missing extra falls back to the constant's own text "MATERIAL_TYPE", which matches
        // neither branch below, so both scroll views keep the visibility set in the layout.
        materialType = intent.getStringExtra(MATERIAL_TYPE) ?: MATERIAL_TYPE

        material = DBServiceClass.getDocById(applicationContext, materialId)

        setSupportActionBar(main_toolbar)

        // Posted so it runs after setSupportActionBar has taken effect; the subtitle requires
        // getDocById to have returned a doc.
        main_toolbar.post {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Дополнительный материал"
            supportActionBar!!.subtitle = material!!.name
        }

        if(materialType == "DOC_TEXT") {
            findViewById<NestedScrollView>(R.id.nestedTextScroll).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.nestedPicScroll).visibility = View.GONE

            // construct the data
            val html = StringBuilder()
            // The stored doc body is wrapped in a minimal html/body shell before Html.fromHtml
            // parses it.
            html.append("<html><meta charset=\"utf-8\"><body>")
            // append text
            html.append(material!!.data)
            //cr
            html.appendln()
            html.append("</body></html>")

            // The size is set before the text so the first render already uses the saved
            // preference.
            materialTextView.textSize = getTextSizeSetting(applicationContext)
            setTextViewHTML(materialTextView, html.toString())
        } else if (materialType == "DOC_IMAGE") {
            findViewById<NestedScrollView>(R.id.nestedTextScroll).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.nestedPicScroll).visibility = View.VISIBLE

            setPicsById(materialId)
        }
    }

    private fun requestNewInterstitial() {

        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Clears picImageLayout and rebuilds it from the picture rows for id i, so calling it again,
     * as the font menu does, replaces rather than duplicates views. For each row it adds that
     * row's image or images, a bold caption, and, if present, a second caption in the regular
     * font.
     */
    private fun setPicsById(i: Int) {

        val pics = DBServiceClass.getPicsById(applicationContext, i)

        picImageLayout.removeAllViews()

        for (p in pics) {
            // An image that fails to open or decode is logged, but the row's caption is still
            // added. In a collection, a failure stops the remaining names of that row.
            try {
                val pic = ImageView(applicationContext)
                var bitmap: Bitmap?

                if(p.signCollection == null || p.signCollection == "") {
                    val ims = applicationContext.assets.open("pics/" + p.name + ".png")
                    bitmap = ims.use { BitmapFactory.decodeStream(it) }

                    pic.setImageBitmap(bitmap)

                    // Only added when the ImageView ended up holding a drawable.
                    if (pic.drawable != null) {
                        val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        // Converts 16 dp to pixels with rounding; at density 2.0 this is 16*2+0.5
                        // = 32.5, truncated to 32 px.
                        val marginDpi = (16 * applicationContext.resources.displayMetrics.density + 0.5f).toInt()

                        params.setMargins(0, marginDpi, 0, 0)

                        // Replaces the WRAP_CONTENT size with a fixed 200×200, given in raw
                        // pixels, not dp, so the on-screen size varies with density.
                        params.apply {
                            width = 200
                            height = 200
                            gravity = Gravity.CENTER_HORIZONTAL
                        }

                        pic.layoutParams = params

                        picImageLayout.addView(pic)
                    }
                } else {
                    // The !! cannot fail here, since the else branch only runs when signCollection
                    // is non-null.
                    for (name_img in p.signCollection?.split(";")!!) {
                        val pic_collection = ImageView(applicationContext)
                        val ims = applicationContext.assets.open("pics/" + name_img + ".png")
                        bitmap = ims.use { BitmapFactory.decodeStream(it) }

                        pic_collection.setImageBitmap(bitmap)

                        if (pic_collection.drawable != null) {
                            val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )

                            // Images within a collection are spaced by 8 dp, half the 16 dp used
                            // for a single image.
                            val marginDpi = (8 * applicationContext.resources.displayMetrics.density + 0.5f).toInt()

                            params.setMargins(0, marginDpi, 0, 0)

                            params.apply {
                                width = 200
                                height = 200
                                gravity = Gravity.CENTER_HORIZONTAL
                            }

                            pic_collection.layoutParams = params

                            picImageLayout.addView(pic_collection)
                        }
                    }
                }
            } catch(ex:Exception) {
                Log.e("PDD", "Ошибка загрузки знака", ex)
            }

            val desc = TextView(applicationContext)

            // A null data gives just the name; otherwise it reads "name. data".
            val descText = p.name + (if(p.data == null) "" else ". " + p.data)
            desc.text = descText

            desc.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto_bold)
            desc.setTextColor(ContextCompat.getColor(applicationContext, R.color.bodyColor))

            desc.textSize = getTextSizeSetting(applicationContext)

            desc.gravity = Gravity.CENTER_HORIZONTAL

            //получение разрешения девайса
            val scale = applicationContext.resources.displayMetrics.density
            // The caption gets 16 dp above and below, converted with the same rounding as the
            // image margins.
            val pixVertElementMargin = (16 * scale + 0.5f).toInt()

            val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            lp.setMargins(0, pixVertElementMargin, 0, pixVertElementMargin)

            desc.layoutParams = lp

            picImageLayout.addView(desc)

            // Added with no layout params of its own, directly under the caption.
            if (p.advancedText != null) {

                val desc2 = TextView(applicationContext)

                desc2.text = p.advancedText.toString()
                desc2.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto)
                desc2.setTextColor(ContextCompat.getColor(applicationContext, R.color.bodyColor))

                desc2.textSize = getTextSizeSetting(applicationContext)

                desc2.gravity = Gravity.CENTER_HORIZONTAL

                picImageLayout.addView(desc2)
            }
        }
    }

    /**
     * On API 24+ the flags overload is used with legacy mode; older versions only have the
     * single-argument form.
     */
    private fun setTextViewHTML(text: TextView, html: String) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text.text = Html.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {

            text.text = Html.fromHtml(html)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.material_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when(item.itemId) {
        R.id.action_material_font -> {
            val fonts = arrayOf(getString(R.string.small_font), getString(R.string.medium_font), getString(R.string.large_font))
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)

            builder.setTitle("Выберите размер")

            // The list position (0, 1 or 2) is stored as 1, 2 or 3, so the saved value is which +
            // 1.
            builder.setItems(fonts) { dialog, which ->
                when (which) {
                    0 -> {
                        setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 1, applicationContext)

                        if(materialType == "DOC_TEXT") {
                            // Text mode sets the size straight from the integer resource, without
                            // reloading the HTML.
                            materialTextView.textSize = resources.getInteger(R.integer.SMALL_TEXT_SIZE).toFloat()
                        } else if (materialType == "DOC_IMAGE") {
                            // Image mode rebuilds every view, because the captions take their size
                            // from getTextSizeSetting only when they are created.
                            setPicsById(materialId)
                        }
                    }
                    1 -> {
                        setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 2, applicationContext)

                        if(materialType == "DOC_TEXT") {
                            materialTextView.textSize = resources.getInteger(R.integer.MEDIUM_TEXT_SIZE).toFloat()
                        } else if (materialType == "DOC_IMAGE") {
                            setPicsById(materialId)
                        }
                    }
                    2 -> {
                        setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 3, applicationContext)

                        if(materialType == "DOC_TEXT") {
                            materialTextView.textSize = resources.getInteger(R.integer.LARGE_TEXT_SIZE).toFloat()
                        } else if (materialType == "DOC_IMAGE") {
                            setPicsById(materialId)
                        }
                    }
                }
            }
            mDialog = builder.create()

            mDialog?.show()

            true
        }
        // finish() runs right after show(), so the ad appears over whatever screen comes next.
        android.R.id.home -> {

            if (mInterstitialAd.isLoaded && isAdsTime(applicationContext)) {
                mInterstitialAd.show()
            }

            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Same ad gate as home-up; super then closes the activity normally.
     */
    override fun onBackPressed() {

        if (mInterstitialAd.isLoaded && isAdsTime(applicationContext)) {
            mInterstitialAd.show()
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps the dialog from outliving its window when the activity is
        // destroyed with the dialog open.
        mDialog?.dismiss()
    }

    companion object {
        const val MATERIAL_EXTRA = "MATERIAL_EXTRA"
        /**
         * Serves both as the intent key for the type and as the fallback value when that extra is
         * absent.
         */
        const val MATERIAL_TYPE = "MATERIAL_TYPE"
    }
}

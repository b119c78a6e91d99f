/*
 * Shows one or more road signs or markings from a list of SignDataClass items. newInstance packs
 * the list, a type string and a search string into arguments, and onCreateDialog reads them back
 * to build the image_dialog layout. With a single item, the header names that item and a star
 * toggles its favorite state in the database through DBServiceClass. With several items, the
 * header shows a range from the first name to the last. For each item the code adds its images
 * from the app assets, a bold caption and any extra text, and it highlights the search string when
 * that string is not empty.
 */
package ru.valretix.prikaz.widgets

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat
import java.util.ArrayList
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.SignDataClass
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

class ImageDialog : AppCompatDialogFragment() {
    private var emptyListeners: OnEmptyListener? = null
    /**
     * Holds the favorite state of the single shown item as last read from or written to the
     * database; a star click flips it only after a successful write.
     */
    private var isFavorite: Boolean = false

    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        emptyListeners = value
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val li = requireActivity().layoutInflater
        val dialogView = li.inflate(R.layout.image_dialog, null)

        @Suppress("DEPRECATION")
        val signDataList: List<*> =
            requireArguments().getSerializable(CONTENT_SEND) as List<*>
        // signType is used only for the header when several items are shown, and searchText
        // decides whether text goes through search highlighting.
        val signType = requireArguments().getString(CONTENT_TYPE)
        val searchText = requireArguments().getString(SEARCH_SEND)

        //Лейблы
        val starImage = dialogView.findViewById<ImageView>(R.id.starImageButton)
        val pointName = dialogView.findViewById<TextView>(R.id.pointImageName)
        val dataLayout = dialogView.findViewById<LinearLayout>(R.id.dataImageLayout)

        // Only a single item can be starred. For lists the star is set INVISIBLE, so it keeps its
        // space in the layout.
        if (signDataList.size == 1) {
            starImage.visibility = View.VISIBLE

            val sdc = signDataList[0] as SignDataClass
            // The initial icon reflects the stored state.
            isFavorite = DBServiceClass.isSignFavorite(requireContext(), sdc.guid)

            if (isFavorite) {
                starImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_favorite,
                        null
                    )
                )
            } else {
                starImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_unfavorite,
                        null
                    )
                )
            }

            // The header word comes from comparing the item type with the SIGN_TYPE string
            // resource; any other type gets the markings wording.
            if (sdc.type == getString(R.string.SIGN_TYPE))
                pointName.text =
                    "Знак ${sdc.name}"
            else
                pointName.text = "Разметка ${sdc.name}"

            // The icon and the message depend on the old value of isFavorite, because that value
            // is flipped only at the end of a successful write. For example, starting from false,
            // a successful write of true shows the favorite icon and the added message, then sets
            // isFavorite to true.
            starImage.setOnClickListener {
                val isFavoriteNew = !isFavorite
                if (DBServiceClass.setFavoriteSign(isFavoriteNew, requireContext(), sdc.guid)) {
                    if (isFavorite) {
                        starImage.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_unfavorite,
                                null
                            )
                        )

                        val message = if (sdc.type == getString(R.string.SIGN_TYPE))
                            "Знак убран из избранного"
                        else
                            "Разметка убрана из избранного"

                        Toast.makeText(
                            requireActivity(),
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        starImage.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_favorite,
                                null
                            )
                        )


                        val message = if (sdc.type == getString(R.string.SIGN_TYPE))
                            "Знак добавлен в избранное"
                        else
                            "Разметка добавлена в избранное"

                        Toast.makeText(
                            requireActivity(),
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    isFavorite = !isFavorite
                } else {
                    // When the write fails, the icon and isFavorite stay unchanged.
                    Toast.makeText(
                        requireActivity(),
                        "Возникла ошибка при сохранении",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // The listener set through setOnEmptyClickListeners runs after every click,
                // whether or not the write succeeded; if no listener was set, nothing is called.
                emptyListeners?.onEmptyEvent()
            }
        } else {
            starImage.visibility = View.INVISIBLE
            // An empty list leaves the header text from the layout. The range follows list order;
            // for example, first and last names 1.1 and 1.5 give "1.1 - 1.5".
            if (signDataList.size != 0) {
                val minName = (signDataList.first() as SignDataClass).name
                val maxName = (signDataList.last() as SignDataClass).name
                val stringName = "$minName - $maxName"
                // A type that matches neither resource string, null included, gets the generic
                // header.
                if (signType == getString(R.string.SIGN_TYPE))
                    pointName.text = "Знаки $stringName"
                else if (signType == getString(R.string.MARK_TYPE))
                    pointName.text = "Разметка $stringName"
                else
                    pointName.text = "Знаки и разметка"
            }
        }

        for (item in signDataList) {
            val sdc = item as SignDataClass
            // Any failure while opening or decoding an asset is logged. It skips the remaining
            // images of this item, but the caption below is still added.
            try {
                // With no collection, the single image is named after the item. With a collection,
                // each semicolon-separated entry names an image; for example, "a;b" loads a.png
                // and b.png from the same folder.
                if (sdc.signCollection == null || sdc.signCollection == "") {
                    val img = ImageView(requireContext())
                    val imageFolder = if (sdc.type == getString(R.string.SIGN_TYPE))
                        "signs"
                    else
                        "marks"
                    val ims =
                        requireContext().assets.open("$imageFolder/" + sdc.name + ".png")
                    // use closes the asset stream once the bitmap is decoded.
                    val d = ims.use { BitmapFactory.decodeStream(it) }
                    img.setImageBitmap(d)

                    if (img.drawable != null) {
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        // Converts 16 dp to pixels with rounding: at density 2.0 this is 16*2+0.5
                        // = 32.5, which truncates to 32 px.
                        val scale = requireContext().resources.displayMetrics.density
                        //Верхние отступы для блока
                        val topMargin = (16 * scale + 0.5f).toInt()
                        lp.setMargins(0, topMargin, 0, 0)
                        // These fixed sizes replace the WRAP_CONTENT values above and are raw
                        // pixels, not scaled by density.
                        lp.width = 200
                        lp.height = 200
                        lp.gravity = Gravity.CENTER_HORIZONTAL

                        img.layoutParams = lp
                        dataLayout.addView(img)
                    }
                } else {
                    val signs: List<String> =
                        sdc.signCollection.split(";")
                    for (sign in signs) {
                        val img = ImageView(requireContext())
                        val imageFolder = if (sdc.type == getString(R.string.SIGN_TYPE))
                            "signs"
                        else
                            "marks"
                        val ims =
                            requireContext().assets.open("$imageFolder/$sign.png")
                        val d = ims.use { BitmapFactory.decodeStream(it) }
                        img.setImageBitmap(d)
                        if (img.drawable != null) {
                            val lp = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val scale = requireContext().resources.displayMetrics.density
                            //Верхние отступы для блока
                            val topMargin = (16 * scale + 0.5f).toInt()
                            lp.setMargins(0, topMargin, 0, 0)
                            lp.width = 200
                            lp.height = 200
                            lp.gravity = Gravity.CENTER_HORIZONTAL

                            img.layoutParams = lp
                            dataLayout.addView(img)
                        }
                    }
                }
            } catch (ex: java.lang.Exception) {
                Log.e("PDD", "Ошибка загрузки знака или разметки", ex)
            }

            val tv = TextView(context)
            val name = sdc.name
            // The caption is the name, followed by ". " and the data when data is present; for
            // example, name 1.1 with data X reads "1.1. X".
            val data =
                if (sdc.data == null) "" else ". " + sdc.data
            val showText = name + data

            // A non-empty search string sends the caption through the HTML highlighting helpers in
            // ServiceClass. A null searchText also enters this branch and is passed on as an empty
            // string.
            if (searchText != "") {
                val ssb = ServiceClass.replaceSearchHardHTML(searchText ?: "", showText, true)
                ServiceClass.setUnSpannableTextViewHTML(tv, ssb)
            } else
                tv.text = showText

            tv.typeface = ResourcesCompat.getFont(
                requireContext(),
                R.font.roboto_bold
            )
            tv.textSize = ServiceClass.getTextSizeSetting(requireContext())
            tv.gravity = Gravity.CENTER_HORIZONTAL

            val scale = requireContext().resources.displayMetrics.density
            //Отступы для блока со всех сторон
            val marginSize = (8 * scale + 0.5f).toInt()
            val tlp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tlp.setMargins(marginSize, marginSize, marginSize, marginSize)

            tv.layoutParams = tlp

            dataLayout.addView(tv)

            // The extra text goes after the caption with the regular font and default layout
            // parameters, and it follows the same highlighting rule.
            if (sdc.advancedInfo != null) {
                val advtv = TextView(requireContext())
                val advancedInfo = sdc.advancedInfo
                if (searchText != "") {
                    val ssb = ServiceClass.replaceSearchHardHTML(searchText ?: "", advancedInfo, true)
                    ServiceClass.setUnSpannableTextViewHTML(advtv, ssb)
                } else
                    advtv.text = advancedInfo

                advtv.typeface = ResourcesCompat.getFont(requireContext(), R.font.roboto)
                advtv.textSize = ServiceClass.getTextSizeSetting(requireContext())
                advtv.gravity = Gravity.CENTER_HORIZONTAL

                dataLayout.addView(advtv)
            }
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(dialogView)
        builder.setPositiveButton("Закрыть", null)

        return builder.create()
    }

    companion object {
        private const val CONTENT_SEND = "CONTENT_SEND"
        private const val CONTENT_TYPE = "CONTENT_TYPE"
        private const val SEARCH_SEND = "SEARCH_SEND"

        /**
         * The type is ArrayList because putSerializable needs a Serializable value; onCreateDialog
         * reads it back as List<*> and casts each element to SignDataClass.
         */
        fun newInstance(
            signDataList: ArrayList<SignDataClass>,
            type: String?,
            searchText: String
        ): ImageDialog {
            val args = Bundle()
            val dialog = ImageDialog()
            dialog.retainInstance = true
            args.putSerializable(CONTENT_SEND, signDataList)
            args.putString(CONTENT_TYPE, type)
            args.putString(SEARCH_SEND, searchText)
            dialog.arguments = args
            return dialog
        }
    }
}

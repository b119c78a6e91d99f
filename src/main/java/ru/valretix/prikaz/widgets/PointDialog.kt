/*
 * Shows a dialog for either one text point or several combined points. The two newInstance
 * factories put the content in the arguments with an IS_MULTIPLE flag, and onCreateDialog reads
 * that flag to pick which keys to use and which controls to show. Text passes through Jsoup,
 * keeping only p tags, and then through ServiceClass helpers before display. Share sends the text
 * without HTML through a chooser, and Copy puts the shown text on the clipboard. For a single
 * point, a successful favorite change updates the stored flag and then calls the OnEmptyListener
 * passed to setOnEmptyClickListeners.
 */
package ru.valretix.prikaz.widgets

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat

import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist

import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass

class PointDialog : AppCompatDialogFragment() {

    /**
     * Optional callback, run after each successful favorite change; it is held only on this
     * instance and never written to the arguments.
     */
    private var emptyListeners: OnEmptyListener? = null
    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        emptyListeners = value
    }

    companion object {
        private const val CONTENT_SEND = "CONTENT_SEND"
        private const val CONTENT_SEND_HEAD = "CONTENT_SEND_HEAD"
        private const val CONTENT_SEND_DATA = "CONTENT_SEND_DATA"
        private const val SEARCH_SEND = "SEARCH_SEND"
        private const val IS_MULTIPLE = "IS_MULTIPLE"

        /**
         * Single-point factory: IS_MULTIPLE false makes onCreateDialog read CONTENT_SEND and
         * SEARCH_SEND, while CONTENT_SEND_DATA and CONTENT_SEND_HEAD stay unset.
         */
        fun newInstance(contentSend: ContentSendClass, searchText: String): PointDialog {
            val dialog = PointDialog()
            // Keeps this instance across configuration changes, so emptyListeners, which is not in
            // the arguments, is not lost.
            dialog.retainInstance = true
            val bundle = Bundle()
            bundle.putSerializable(CONTENT_SEND, contentSend)
            bundle.putString(SEARCH_SEND, searchText)
            bundle.putBoolean(IS_MULTIPLE, false)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Multi-point factory: stores the combined data and its heading with IS_MULTIPLE true, so
         * CONTENT_SEND and SEARCH_SEND stay unset and no favorite control is shown.
         */
        fun newInstance(
            contentSendArrayData: String,
            contentSendHead: String
        ): PointDialog {
            val dialog = PointDialog()
            dialog.retainInstance = true
            val bundle = Bundle()
            bundle.putSerializable(CONTENT_SEND_DATA, contentSendArrayData)
            bundle.putSerializable(CONTENT_SEND_HEAD, contentSendHead)
            bundle.putBoolean(IS_MULTIPLE, true)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Favorite state of the single point, copied from the argument in each onCreateDialog and
     * flipped only after a successful save.
     */
    private var isFavorite = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mainView = requireActivity().layoutInflater.inflate(R.layout.point_dialog, null)

        // Keys the chosen factory did not write come back null, so contentSend is cast to
        // ContentSendClass only in single-point branches.
        val isMultiple = requireArguments().getBoolean(IS_MULTIPLE)
        val contentSend = requireArguments().getSerializable(CONTENT_SEND)
        val searchText = requireArguments().getString(SEARCH_SEND)
        val contentSendData = requireArguments().getString(CONTENT_SEND_DATA)
        val contentSendHead = requireArguments().getString(CONTENT_SEND_HEAD)

        if (!isMultiple) {
            // Добавляем (убираем информацию в состоянии "Избранное")
            isFavorite = (contentSend as ContentSendClass).isFavorite
        }

        val textView = mainView.findViewById<TextView>(R.id.pointDialogName)
        val descView = mainView.findViewById<TextView>(R.id.pointDialogData)
        val favoriteButton = mainView.findViewById<ImageView>(R.id.starImageButton)
        val shareButton = mainView.findViewById<ImageView>(R.id.shareImageButton)

        // Title example: a multi dialog with head "1-3" shows "Пункты 1-3", while a single point
        // shows "Пункт" followed by its textNum.
        textView.text = if (isMultiple) "Пункты $contentSendHead" else "Пункт ${(contentSend as ContentSendClass).textNum}"
        descView.textSize = ServiceClass.getTextSizeSetting(requireContext())

        if (!isMultiple) {
            // Only an empty search string gives plain text; any other value, null included, takes
            // the highlight branch, where orEmpty turns null into "".
            when (searchText) {
                "" -> {
                    // Clean with a Whitelist holding only p drops every other tag and keeps the
                    // paragraph breaks.
                    val htmlData = Jsoup.clean((contentSend as ContentSendClass).name, Whitelist().addTags("p"))
                    ServiceClass.setUnSpannableTextViewHTML(descView, ServiceClass.cleanScope(htmlData))
                }
                else -> {
                    val htmlData = Jsoup.clean((contentSend as ContentSendClass).name, Whitelist().addTags("p"))
                    val htmlDataNew = ServiceClass.cleanScope(htmlData)
                    ServiceClass.setUnSpannableTextViewHTML(descView, ServiceClass.replaceSearchHardHTML(searchText.orEmpty(), htmlDataNew, true))
                }
            }
        } else {
            val htmlData = Jsoup.clean(contentSendData, Whitelist().addTags("p"))
            ServiceClass.setUnSpannableTextViewHTML(descView, ServiceClass.cleanScope(htmlData))
        }

        // Share text is built from the raw name or data when clicked, not from descView, so search
        // highlighting never reaches the shared text.
        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
            }
            val shareText =
                ServiceClass.getSequenceWithoutHTML(if (isMultiple) contentSendData.orEmpty() else (contentSend as ContentSendClass).name)
            val shareBody = ServiceClass.cleanScope(shareText)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
        }

        if (!isMultiple) {
            favoriteButton.visibility = View.VISIBLE
            if (isFavorite)
                favoriteButton.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_favorite,
                        null
                    )
                )
            else
                favoriteButton.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_unfavorite,
                        null
                    )
                )
            // The database is asked for the new state (!isFavorite); icon, toast and isFavorite
            // change only when the call returns true, so after a failure the view still shows the
            // old state.
            favoriteButton.setOnClickListener {
                if (DBServiceClass.setFavoritePoint(
                        !isFavorite,
                        requireActivity().applicationContext,
                        (contentSend as ContentSendClass).guid
                    )
                ) {
                    // isFavorite still holds the old value here: true means the point was just
                    // removed, so the empty-star icon is shown.
                    if (isFavorite) {
                        favoriteButton.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_unfavorite,
                                null
                            )
                        )
                        Toast.makeText(
                            requireActivity(),
                            "Пункт убран из избранного",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        favoriteButton.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_favorite,
                                null
                            )
                        )
                        Toast.makeText(
                            requireActivity(),
                            "Пункт добавлен в избранное",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Переключаем
                    isFavorite = !isFavorite
                    // Kept in the arguments too, which a recreated dialog reads its state from.
                    contentSend.isFavorite = isFavorite
                    // Runs only after a successful save and after the state has been flipped.
                    emptyListeners?.onEmptyEvent()
                } else
                    Toast.makeText(
                        requireActivity(),
                        "Возникла ошибка при сохранении",
                        Toast.LENGTH_SHORT
                    ).show()
            }
        } else {
            favoriteButton.visibility = View.GONE
        }


        val alertDialog = AlertDialog.Builder(requireActivity()).also {
            it.setView(mainView)
            // Both buttons get null listeners; Close then just dismisses the dialog, and Copy gets
            // its real handler in setOnShowListener.
            it.setPositiveButton("Закрыть", null)
            it.setNeutralButton("Копировать", null)
        }.create()

        // Buttons exist only once the dialog is shown, so the handler is attached here; setting it
        // directly on the button keeps the dialog open after copying.
        alertDialog.setOnShowListener {
            val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            neutralButton.setOnClickListener {
                val clipboard =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The shown title is the clip label and the shown description is the copied text,
                // so a search view copies what it displays.
                val clipData = ClipData.newPlainText(textView.text, descView.text)
                clipboard.setPrimaryClip(clipData)
                Toast.makeText(
                    requireActivity(),
                    "Текст успешно скопирован в буфер обмена",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return alertDialog
    }
}

/*
 * Shows one footnote from a ContentSendClass in a popup. newInstance stores the object in the
 * fragment arguments, and onCreateDialog reads it back, fills the point_dialog layout with a title
 * and the footnote text, and wraps that layout in an AlertDialog. The share icon sends the text
 * through a system chooser and the star icon is hidden. A neutral button copies the title and the
 * text to the clipboard without closing the dialog.
 */
package ru.valretix.prikaz.widgets

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.ServiceClass

class AdvancedDialog : AppCompatDialogFragment() {
    private var emptyListeners: OnEmptyListener? = null

    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        emptyListeners = value
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val li = requireActivity().layoutInflater
        val dialogView = li.inflate(R.layout.point_dialog, null)

        // The arguments must hold the object put there by newInstance; the cast throws if the key
        // is missing or holds another type.
        @Suppress("DEPRECATION")
        val csc = requireArguments().getSerializable(CONTENT_SEND) as ContentSendClass
        //Лейблы
        val pointName = dialogView.findViewById<TextView>(R.id.pointDialogName)
        val pointData = dialogView.findViewById<TextView>(R.id.pointDialogData)
        val starImage = dialogView.findViewById<ImageView>(R.id.starImageButton)
        val shareImage = dialogView.findViewById<ImageView>(R.id.shareImageButton)

        //Установим заголовок для popup-окна
        pointName.text =
            "Сноска [" + csc.textNum + "] пункта " + csc.articleName

        // Only the body text gets the stored text-size setting; the title keeps the size from the
        // layout.
        pointData.textSize = ServiceClass.getTextSizeSetting(requireContext())
        pointData.text = csc.name

        // Shares only the footnote text, with the app name as both the subject and the chooser
        // title.
        shareImage.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                val sendData = csc.name
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, sendData)
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)))
        }

        starImage.visibility = View.GONE

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(dialogView)
        // Both buttons get null handlers here. The neutral one is wired in the show listener
        // below, because AlertDialog dismisses the dialog after running a handler given to the
        // builder.
        builder.setPositiveButton("Закрыть", null)
        builder.setNeutralButton("Копировать", null)

        val dialog = builder.create()

        // getButton returns the buttons only once the dialog is shown, so the click handler can
        // only be replaced here.
        dialog.setOnShowListener {
            val button: Button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            button.setOnClickListener {
                val clipboard = requireActivity().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The title becomes the clip label and the body text becomes the clip content.
                val clip = ClipData.newPlainText(pointName.text, pointData.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    requireActivity(),
                    "Текст успешно скопирован в буфер обмена",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        return dialog
    }

    companion object {
        private const val CONTENT_SEND = "CONTENT_SEND"

        /**
         * Puts the content into the arguments so that a fragment recreated by the system still
         * finds it.
         */
        fun newInstance(contentSend: ContentSendClass): AdvancedDialog {
            val args = Bundle()
            val dialog = AdvancedDialog()
            dialog.retainInstance = true
            args.putSerializable(CONTENT_SEND, contentSend)
            dialog.arguments = args
            return dialog
        }
    }
}

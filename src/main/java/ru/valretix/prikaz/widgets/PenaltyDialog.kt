/*
 * Shows one penalty record from the fragment arguments in an alert dialog: an article heading, the
 * data text, the full result, and a short-result panel tinted by item type. When a non-empty
 * search string is passed, the heading, data and full result go through replaceSearchHardHTML and
 * are rendered as HTML; otherwise they are set as plain text. The star button toggles the favorite
 * flag through setFavoritePenalty, updates the icon, writes the new state onto the record and
 * notifies the listener set with setOnEmptyClickListeners. Share sends the plain record text
 * through a chooser, and the neutral button copies the same text to the clipboard. onCreateDialog
 * reads both arguments, so instances are meant to come from newInstance.
 */
package ru.valretix.prikaz.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.PenaltyClass
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.DBServiceClass.Companion.setFavoritePenalty
import ru.valretix.prikaz.services.ServiceClass.Companion.getTextSizeSetting
import ru.valretix.prikaz.services.ServiceClass.Companion.replaceSearchHardHTML
import ru.valretix.prikaz.services.ServiceClass.Companion.setUnSpannableTextViewHTML

class PenaltyDialog : AppCompatDialogFragment() {
    /**
     * Optional callback run after each successful favorite toggle; while null, nobody is notified.
     */
    private var emptyListeners: OnEmptyListener? = null
    /**
     * Favorite state the star shows; seeded from the record in onCreateDialog and flipped only
     * after setFavoritePenalty reports success.
     */
    private var isFavorite: Boolean = false

    /**
     * There is a single listener slot, so a later call replaces the earlier listener.
     */
    fun setOnEmptyClickListeners(value: OnEmptyListener) {
        this.emptyListeners = value
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater
            .inflate(R.layout.penalty_dialog, null)

        // The cast throws if the argument is missing or of another type, so the dialog depends on
        // the bundle built by newInstance.
        val contentSend = requireArguments().getSerializable(CONTENT_SEND) as PenaltyClass
        val searchText = requireArguments().getString(SEARCH_SEND)
        isFavorite = contentSend.isFavorite
        val textSize = getTextSizeSetting(requireContext())


        with(dialogView) {
            val name = findViewById<TextView>(R.id.penaltyNameDialog)
            val data = findViewById<TextView>(R.id.penaltyDataDialog)
            val articleName = findViewById<TextView>(R.id.penaltyDialogHead)
            val panelText = findViewById<TextView>(R.id.panelTextPenalty)
            val share = findViewById<ImageView>(R.id.shareImageButton)
            val star = findViewById<ImageView>(R.id.starImageButton)


            // A non-empty search string switches each of the three texts to highlighted HTML; the
            // prefix is added after highlighting, so only the name is searched in the heading.
            if (searchText != "") {
                val text =
                    replaceSearchHardHTML(searchText ?: "", contentSend.name, true)
                setUnSpannableTextViewHTML(
                    articleName,
                    "Статья $text",
                )
            } else {
                articleName.text = "Статья ${contentSend.name}"
            }
            // The suppression covers the deprecated one-argument fromHtml used below API 24; both
            // branches render shortResult as HTML.
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                panelText.text = Html.fromHtml(
                    contentSend.shortResult,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                panelText.text = Html.fromHtml(contentSend.shortResult)
            }
            // "SOFT" gives a green panel and "HARD" a red one; any other value, including an
            // unknown one, falls back to white.
            when (contentSend.itemType) {
                "SOFT" -> panelText.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.disableGreenColor
                    )
                )

                "HARD" -> panelText.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.disableRedColor
                    )
                )

                else -> panelText.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.disableWhiteColor
                    )
                )
            }
            // The size setting is applied to the panel, data and full-result views, but the
            // heading keeps its layout size.
            panelText.setTextSize(textSize)

            if (searchText != "") {
                val text = replaceSearchHardHTML(
                    searchText ?: "",
                    contentSend.data,
                    true
                )
                setUnSpannableTextViewHTML(
                    name,
                    text,
                )
            } else {
                name.text = contentSend.data
            }

            name.setTextSize(textSize)

            if (searchText != "") {
                val text =
                    replaceSearchHardHTML(searchText ?: "", contentSend.fullResult, true)
                setUnSpannableTextViewHTML(
                    data,
                    text,
                )
            } else {
                data.text = contentSend.fullResult
            }

            data.setTextSize(textSize)

            // Built from the raw fields, so shared text never carries search highlighting: heading
            // line, data line, full result line, each ending in a line break.
            val strShare = StringBuilder()
            strShare.append("Статья ${contentSend.name}")
            strShare.appendLine()
            strShare.append(contentSend.data)
            strShare.appendLine()
            strShare.append(contentSend.fullResult)
            strShare.appendLine()

            share.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, strShare.toString())
                // Wrapping in a chooser shows the app picker on every share instead of using a
                // saved default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
            }

            // The first icon reflects the favorite flag that arrived with the record.
            if (isFavorite) {
                star.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_favorite,
                        null
                    )
                )
            } else {
                star.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        R.drawable.svg_unfavorite,
                        null
                    )
                )
            }

            star.setOnClickListener {
                // Asks for the opposite of the current state; isFavorite still holds the old value
                // below, so true there means the penalty was just removed from favorites.
                val isSaved = setFavoritePenalty(
                    !isFavorite,
                    requireActivity().applicationContext,
                    contentSend.guid
                )
                if (isSaved) {
                    if (isFavorite) {
                        star.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_unfavorite,
                                null
                            )
                        )
                        Toast.makeText(
                            requireActivity(),
                            "Штраф убран из избранного",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        star.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources,
                                R.drawable.svg_favorite,
                                null
                            )
                        )
                        Toast.makeText(
                            requireActivity(),
                            "Штраф добавлен в избранное",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // The flip comes after the icon and toast, which test the old value; the
                    // record is updated to match what was saved before the listener runs.
                    isFavorite = !isFavorite
                    contentSend.isFavorite = isFavorite
                    emptyListeners?.onEmptyEvent()

                } else {
                    // On failure, the flag, the record and the icon all stay as they were.
                    Toast.makeText(
                        requireActivity(),
                        "Возникла ошибка при сохранении",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
        // Both buttons are registered with null listeners; the positive one just dismisses, while
        // the neutral one is rewired after the dialog is shown.
        val builder = AlertDialog.Builder(requireActivity())
            .setView(dialogView)
            .setPositiveButton("Закрыть", null)
            .setNeutralButton("Копировать", null)

        val dialog = builder.create()

        // Same text as strShare, built separately for the clipboard.
        val shareBuffer = StringBuilder()
        shareBuffer.append("Статья ${contentSend.name}")
        shareBuffer.appendLine()
        shareBuffer.append(contentSend.data)
        shareBuffer.appendLine()
        shareBuffer.append(contentSend.fullResult)
        shareBuffer.appendLine()

        // The neutral button copies the text without closing the dialog
        dialog.setOnShowListener {
            // getButton only returns the button once the dialog is shown, so its listener is
            // replaced here rather than set on the builder.
            val button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            button.setOnClickListener {
                val clipboard =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The penalty name serves as the clip label; the content is the plain record text.
                clipboard.setPrimaryClip(ClipData.newPlainText(contentSend.name, shareBuffer.toString()))
                Toast.makeText(
                    requireActivity(), "Текст успешно скопирован в буфер обмена", Toast.LENGTH_SHORT
                ).show()
            }
        }

        return dialog
    }

    companion object {
        private const val CONTENT_SEND = "CONTENT_SEND"
        private const val SEARCH_SEND = "SEARCH_SEND"

        fun newInstance(contentSend: PenaltyClass, searchText: String): PenaltyDialog {
            val fragment = PenaltyDialog()
            // Keeps the fragment instance across configuration changes, so the listener and
            // isFavorite set on it survive a rotation.
            fragment.retainInstance = true
            val args = Bundle()
            args.putSerializable(CONTENT_SEND, contentSend)
            // The search string is stored as given; an empty string later means no highlighting.
            args.putString(SEARCH_SEND, searchText)
            fragment.arguments = args
            return fragment
        }
    }
}

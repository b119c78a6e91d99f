/*
 * Shows one article as formatted, tappable text. onCreate reads the GUID set by newInstance, and
 * onCreateView uses it to fetch the heading and points, joins them into one HTML string and
 * renders it into a TextView. In that text, each link span is swapped for a handler that may open
 * a dialog. The context comes from the one stored in onAttach, then the activity's application
 * context, then a static activity reference. A text-selection action mode is kept in a field so
 * the host activity's empty event can close it.
 */
package ru.valretix.prikaz.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ru.valretix.prikaz.R
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.classes.CustomMovementMethod
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.services.ServiceClass
import ru.valretix.prikaz.widgets.AdvancedDialog

class ArticleFragment: Fragment() {

    private var privateContext: Context? = null
    /**
     * Prefers the context stored in onAttach and falls back to an application context; if the
     * activity and the static reference are both null, the !! throws NullPointerException.
     */
    fun fragmentContext(): Context{
        var context = privateContext
        if (context == null) {
            context = if (activity != null) requireActivity().applicationContext else GlobalStatic.staticArticleActivity!!.applicationContext
        }
        return context!!
    }

    /**
     * Same fallback as fragmentContext, and it also throws when neither the attached activity nor
     * the static reference exists.
     */
    fun fragmentActivity(): FragmentActivity{
        var activity = getActivity()
        if (activity == null){
            activity = GlobalStatic.staticArticleActivity
        }
        return activity!!
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that, after detach, fragmentContext no longer hands out the old host and uses
        // its fallbacks.
        privateContext = null
    }

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, so onEmptyEvent finishes
     * only a selection that is actually shown.
     */
    private var actionMode: ActionMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_article, container, false)

        //SET TEXT
        val itemGuid = articleGuid!!
        // articleGuid is filled in onCreate, which runs before onCreateView; the !! above throws
        // if the arguments had no GUID.
        val points = DBServiceClass.getPointsByArticleGuidForFragment(fragmentContext(),itemGuid)
        val sb = StringBuilder()
        // The heading is wrapped in a bold paragraph, while each point's data is appended as raw
        // HTML markup.
        sb.append("<html><meta charset=\"utf-8\"><body><p><b>${DBServiceClass.getArticleHeadByGuid(fragmentContext(),itemGuid)}</p></b>")
        for(pc in points){
            sb.append(pc.data)
            // Html.fromHtml treats this newline as whitespace, so any visible break between points
            // must come from their own markup.
            sb.appendLine()
        }
        sb.append("</body></html>")
        val textView = view.findViewById<TextView>(R.id.articleText)
        textView.textSize = ServiceClass.getTextSizeSetting(fragmentContext())
        textView.movementMethod = CustomMovementMethod()
        setTextViewHTML(textView, sb.toString())
        // Returning true from onCreateActionMode lets the selection menu appear. The two false
        // returns leave the menu and its item handling to the TextView's defaults.
        textView.customSelectionActionModeCallback = object : ActionMode.Callback{
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                actionMode = mode
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                actionMode = null
            }
        }

        (fragmentActivity() as ArticlesActivity).setOnEmptyClickListeners(object : OnEmptyListener{
            override fun onEmptyEvent() {
                actionMode?.finish()
            }
        })

        return view
    }

    /**
     * FROM_HTML_MODE_LEGACY is used from API 24 and the older overload below that. The result is
     * copied into a mutable builder so that spans can be swapped.
     */
    private fun setTextViewHTML(text: TextView, html: String){
        val sequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        val strBuilder = SpannableStringBuilder(sequence)
        // This collects every URL span across the whole text, from 0 to its length.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
    }

    /**
     * Puts a ClickableSpan on the same start, end and flags as the URL span, so a tap runs the
     * code below instead of following the link text. The URL is split on semicolons; for "x;7;abc"
     * the fields are "x", "7" and "abc", and the dialog is looked up for "abc" only when 7 equals
     * the SIGN_TYPE_INT resource.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                val url = span.url
                val ss = url.split(";")
                if (ss.size > 2) {
                    // toInt throws NumberFormatException if the second field is not an integer.
                    if (ss[1].toInt() == fragmentContext().resources.getInteger(R.integer.SIGN_TYPE_INT)){
                        val guid = ss[2]
                        if (guid.isNotEmpty()){
                            val advanced = DBServiceClass.getPunktAdvanced(fragmentContext(),guid)
                            if (advanced != null) {
                                // The dialog is shown only if the lookup found a record for the
                                // GUID.
                                AdvancedDialog.newInstance(advanced).show(fragmentActivity().supportFragmentManager, "ADVANCED_DIALOG_TAG")
                            }
                        }
                    }
                }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // The original URLSpan is removed so that the range carries only the new handler.
        strBuilder.removeSpan(span)
    }

    companion object{
        private const val POSITION = "POSITION"
        private const val SEARCH = "SEARCH"
        private const val GUID = "GUID"

        /**
         * Arguments go into the fragment's bundle, which the fragment manager keeps across
         * recreation, so onCreate can read them again.
         */
        fun newInstance(position: Int, searchText: String?, articleGuid: String): ArticleFragment{
            return ArticleFragment().also {
                val bundle = Bundle()
                bundle.putInt(POSITION, position)
                bundle.putString(SEARCH, searchText)
                bundle.putString(GUID, articleGuid)
                it.arguments = bundle
            }
        }
    }

    private var position: Int? = null
    private var searchText: String? = null
    private var articleGuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = requireArguments().getInt(POSITION)
        searchText = requireArguments().getString(SEARCH)
        articleGuid = requireArguments().getString(GUID)
    }

    /**
     * Kept so fragmentContext can return the real host context while the fragment is attached.
     */
    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        privateContext = inputContext
    }
}

/*
 * Shows one HTML page in a WebView. The page text is passed through newInstance together with an
 * index, read back in onCreate and loaded in onCreateView. Relative references in the page resolve
 * against the app's assets folder. As in the other fragments, the context and activity helpers
 * fall back to a static activity reference when the fragment has no host.
 */
package ru.valretix.prikaz.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.GlobalStatic

class PenaltyFragment: Fragment() {

    private var privateContext: Context? = null
    fun fragmentContext(): Context{
        var context = privateContext
        if (context == null) {
            context = if (activity != null) requireActivity().applicationContext else GlobalStatic.staticPenaltyContentActivity!!.applicationContext
        }
        return context!!
    }

    /**
     * Returns the host activity or the static reference, and throws through !! if both are null.
     */
    fun fragmentActivity(): FragmentActivity {
        var activity = activity
        if (activity == null){
            activity = GlobalStatic.staticPenaltyContentActivity
        }
        return activity!!
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so fragmentContext stops returning a detached host.
        privateContext = null
    }

    companion object{
        private const val INDEX = "INDEX"
        private const val TEXT = "TEXT"

        /**
         * TEXT is stored only for non-null input; getString then returns null for a missing key,
         * so null input gives an empty WebView.
         */
        fun newInstance(index: Int, input: String?): PenaltyFragment{
            return PenaltyFragment().also {
                val bundle = Bundle()
                bundle.putInt(INDEX, index)
                if (input != null) {
                    bundle.putString(TEXT, input)
                }
                it.arguments = bundle
            }
        }
    }

    /**
     * This holds 0 until onCreate copies the index from the arguments.
     */
    private var pagerIndex = 0
    private var text: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pagerIndex = requireArguments().getInt(INDEX)
        text = requireArguments().getString(TEXT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_penalty, container, false)
        val wv = view.findViewById<WebView>(R.id.webViewAdvanced)
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        wv.settings.builtInZoomControls = true
        wv.settings.displayZoomControls = false
        if (text!=null) {
            wv.loadDataWithBaseURL("file:///android_asset/",
                text!!,"text/html", "UTF-8",null)
        }

        return view
    }

    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        privateContext = inputContext
    }
}

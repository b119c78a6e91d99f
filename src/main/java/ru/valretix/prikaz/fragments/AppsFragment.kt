/*
 * Shows a list of apps for one category, chosen by the argument set in newInstance, and offers to
 * open a tapped app's store page. The click listener given to the adapter builds a confirmation
 * dialog; its positive button tries the store app's URI and falls back to the web page. The dialog
 * is kept in a field so onDestroy can dismiss it, and the context used for views is tracked
 * between onAttach and onDetach.
 */
package ru.valretix.prikaz.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.adapters.AppsAdapter
import ru.valretix.prikaz.classes.AppClass
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.listeners.OnAppClickListeners

class AppsFragment : Fragment() {
    private var category = 0
    private var adapter: AppsAdapter? = null
    private var privateContext: Context? = null
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if arguments are absent, so instances must come from newInstance.
        category = requireArguments().getInt(CATEGORY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_apps, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.appsRecyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(fragmentContext)
        adapter = AppsAdapter(object : OnAppClickListeners {
            override fun onAppClick(item: AppClass) {
                val builder = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                builder.setMessage("Открыть страницу приложения в магазине Google Play?")
                builder.setPositiveButton("ДА") { dialog: DialogInterface?, which: Int ->
                    val uri = Uri.parse("market://details?id=${item.link}")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // NO_HISTORY keeps the launched screen out of the history stack once the user
                    // leaves it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    try {
                        startActivity(goToMarket)
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${item.link}")))
                    }
                }
                builder.setNegativeButton("НЕТ") { dialog: DialogInterface?, which: Int -> }
                dialog = builder.create()
                dialog?.show()
            }
        }, fragmentContext, category)
        recyclerView.adapter = adapter
        return view
    }

    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        privateContext = inputContext
    }

    override fun onDetach() {
        super.onDetach()
        privateContext = null
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    /**
     * Prefers the attached context, then the activity's application context, then GlobalStatic's
     * activity; the !! throws if all three are null.
     */
    private val fragmentContext: Context
        get() = privateContext ?: (activity?.applicationContext
            ?: GlobalStatic.staticProductsActivity!!.applicationContext)

    companion object {
        private const val CATEGORY = "CATEGORY"
        fun newInstance(type: Int): AppsFragment {
            // The category survives recreation because it travels in the arguments bundle, which
            // onCreate reads back.
            val bundle = Bundle()
            bundle.putInt(CATEGORY, type)
            val fragment = AppsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

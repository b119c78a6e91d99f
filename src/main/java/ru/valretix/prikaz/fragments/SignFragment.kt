/*
 * Lists sign entries in a RecyclerView and opens PenaltyActivity for a tapped entry, passing its
 * guid as the ADVANCED_GUID extra. The type string from newInstance is stored in onCreate. The
 * entries are loaded through DBServiceClass.getSignContent on the calling thread each time the
 * view is created. The context comes from onAttach when possible and otherwise from the activity
 * or a static activity reference.
 */
package ru.valretix.prikaz.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.valretix.prikaz.R
import ru.valretix.prikaz.activities.PenaltyActivity
import ru.valretix.prikaz.adapters.SignContentAdapter
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.listeners.OnContentClickListener
import ru.valretix.prikaz.services.DBServiceClass

class SignFragment: Fragment() {

    private var privateContext: Context? = null
    /**
     * The !! throws NullPointerException when there is no stored context, no activity and no
     * static reference.
     */
    fun fragmentContext(): Context{
        var context = privateContext
        if (context == null) {
            context = if (activity != null) requireActivity().applicationContext else GlobalStatic.staticSignContentActivity!!.applicationContext
        }
        return context!!
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that, after detach, the fallbacks in fragmentContext are used instead of the
        // old host.
        privateContext = null
    }

    companion object {
        private const val TYPE = "TYPE"

        fun newInstance(type: String): SignFragment{
            return SignFragment().also{
                val bundle = Bundle()
                bundle.putString(TYPE, type)
                it.arguments = bundle
            }
        }
    }

    private var typeText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The literal "TYPE" matches the TYPE key written by newInstance, so this reads the same
        // value.
        typeText = requireArguments().getString("TYPE")
    }

    /**
     * A new adapter is built on every onCreateView, so it always matches the current view's
     * RecyclerView.
     */
    private var adapter: SignContentAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sign_content, container, false)

        val recycler = view.findViewById<RecyclerView>(R.id.signRecyclerView)
        // Tells the RecyclerView that its own size does not depend on the adapter's contents,
        // which spares a full relayout when items change.
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(fragmentContext())

        adapter = SignContentAdapter(object : OnContentClickListener{
            override fun onItemClick(item: ContentClass) {
                // Fragment.startActivity launches through the host, so the application context
                // here only names the target class.
                startActivity(Intent(fragmentContext(), PenaltyActivity::class.java)
                    .putExtra(PenaltyActivity.ADVANCED_GUID, item.guid))
            }

        }, fragmentContext(), DBServiceClass.getSignContent(fragmentContext()))

        recycler.adapter = adapter

        return view
    }

    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        // Stored for fragmentContext until onDetach clears it.
        privateContext = inputContext
    }
}

/*
 * Shows one page of a favorites screen, chosen by a pager index: 0 for points, 1 for signs and
 * markings, 2 for penalties. onCreateView builds the page's adapter from DBServiceClass, wires its
 * item, star and info callbacks, and registers refresh callbacks on the hosting FavoriteActivity.
 * Every change follows the same path: re-read the favorites from the database, swap them into the
 * adapter, then call checkState to show either the list or the empty panel. The context comes from
 * onAttach, with fallbacks through the activity and GlobalStatic. Instances must be built with
 * newInstance, because onCreate requires arguments.
 */
package ru.valretix.prikaz.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R
import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.activities.FavoriteActivity
import ru.valretix.prikaz.adapters.PenaltyAdapter
import ru.valretix.prikaz.adapters.PointAdapter
import ru.valretix.prikaz.adapters.SignAdapter
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.classes.GlobalStatic
import ru.valretix.prikaz.classes.PenaltyClass
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.classes.SignClass
import ru.valretix.prikaz.classes.SignDataClass
import ru.valretix.prikaz.listeners.OnEmptyListener
import ru.valretix.prikaz.listeners.OnFavoriteClickListeners
import ru.valretix.prikaz.listeners.OnInfoClickListeners
import ru.valretix.prikaz.listeners.OnPenaltyClickListener
import ru.valretix.prikaz.listeners.OnPenaltyFavoriteClickListener
import ru.valretix.prikaz.listeners.OnPointClickListeners
import ru.valretix.prikaz.listeners.OnStarClickListeners
import ru.valretix.prikaz.services.DBServiceClass
import ru.valretix.prikaz.widgets.ImageDialog
import ru.valretix.prikaz.widgets.PenaltyDialog
import ru.valretix.prikaz.widgets.PointDialog

/**
 * The hosting activity must be a FavoriteActivity, since every page casts fragmentActivity() to it
 * when registering refresh callbacks; any other host throws ClassCastException.
 */
class FavoriteFragment : Fragment() {
    /**
     * Read from arguments in onCreate; any value other than 0, 1 or 2 inflates the layout but
     * creates no adapter.
     */
    private var pagerIndex = 0
    /**
     * These view references are kept beyond onCreateView so that onResume can update visibility.
     */
    private var recyclerGlobal: RecyclerView? = null
    private var nothingGlobal: ScrollView? = null
    private var adapterPoint: PointAdapter? = null
    /**
     * Assigned only on page 1; it stays null on the other pages.
     */
    var adapterSign: SignAdapter? = null
    private var adapterPenalty: PenaltyAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach, so fragmentContext() falls through to its other
     * sources while the fragment is detached.
     */
    private var privateContext: Context? = null
    /**
     * The first onResume follows directly after onCreateView has loaded the data, so that pass
     * skips the reload.
     */
    private var isFirstLoad = true

    companion object {
        private const val PAGER_INDEX = "PAGER_INDEX"
        /**
         * Stores the page index under PAGER_INDEX so that it survives fragment recreation through
         * the arguments bundle.
         */
        fun newInstance(position: Int): FavoriteFragment {
            val fragment = FavoriteFragment()
            val bundle = Bundle()
            bundle.putInt(PAGER_INDEX, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Tries the attached context, then the activity's application context, then that of
     * GlobalStatic.staticFavoriteContentActivity; the !! throws NullPointerException if all three
     * are null.
     */
    fun fragmentContext(): Context {
        return privateContext ?: activity?.applicationContext ?: GlobalStatic.staticFavoriteContentActivity!!.applicationContext
    }

    /**
     * Falls back to the static favorite activity when the fragment has no activity; the !! throws
     * if that is also null.
     */
    fun fragmentActivity(): FragmentActivity {
        return activity ?: GlobalStatic.staticFavoriteContentActivity!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException if the fragment was built without
        // newInstance; a bundle without the key gives 0, the points page.
        pagerIndex = requireArguments().getInt(PAGER_INDEX)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_favorite, container, false)
        val recycler: RecyclerView = view.findViewById(R.id.favoriteRecyclerView)
        recyclerGlobal = recycler
        val nothingPanel: ScrollView = view.findViewById(R.id.nothingFavoritePanel)
        nothingGlobal = nothingPanel

        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(fragmentContext())

        // Each branch captures the local recycler and nothingPanel in its callbacks, so later
        // refreshes target this view instance and not the fields.
        when (pagerIndex) {
            0 -> {
                adapterPoint = PointAdapter(object : OnPointClickListeners {
                    override fun onItemClick(item: PointClass) {
                        // The dialog receives a ContentSendClass built from the tapped item's
                        // fields, with an empty second argument.
                        val dialog = PointDialog.newInstance(ContentSendClass(item.id, item.guid, item.textNum, item.data, item.articleName, item.isFavorite), "")
                        dialog.show(fragmentActivity().supportFragmentManager, "POINT_DIALOG_TAG")
                        // The listener is attached after show; when the dialog fires it, the
                        // favorite points are reloaded, so a point unstarred inside the dialog
                        // disappears from this list.
                        dialog.setOnEmptyClickListeners(object : OnEmptyListener {
                            override fun onEmptyEvent() {
                                adapterPoint!!.swap(DBServiceClass.getAllFavoritePoints(fragmentContext()))
                                checkState(adapterPoint!!.itemCount, recycler, nothingPanel)
                            }
                        })
                    }

                }, fragmentContext(), DBServiceClass.getAllFavoritePoints(fragmentContext()).toMutableList()).also {
                    // isFavorite is the item's state before the tap.
                    it.setOnStarClickListeners(object : OnStarClickListeners {
                        override fun onStarItemClick(isFavorite: Boolean, item: PointClass) {
                            // The inverted flag is saved: tapping a starred point sends false,
                            // which removes it, and the reload below then drops it from the list.
                            if (DBServiceClass.setFavoritePoint(!isFavorite, fragmentContext(), item.guid)) {
                                Toast.makeText(
                                    requireActivity(),
                                    if (isFavorite) "Пункт убран из избранного" else "Пункт добавлен в избранное",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(requireActivity(), "Возникла ошибка при сохранении", Toast.LENGTH_SHORT).show()
                            }
                            // The reload runs whether the save succeeded or failed, so the list
                            // always mirrors what the database holds.
                            adapterPoint!!.swap(DBServiceClass.getAllFavoritePoints(fragmentContext()))
                            checkState(adapterPoint!!.itemCount, recycler, nothingPanel)
                        }
                    })
                }
                // This callback reuses the OnStarClickListeners shape, but its isFavorite argument
                // is ignored; it opens the point's article.
                adapterPoint!!.setOnRightClickListeners(object : OnStarClickListeners {
                    override fun onStarItemClick(isFavorite: Boolean, item: PointClass) {
                        // The article is looked up by item.articleId before the check; the
                        // activity starts only when item.id is nonzero, otherwise a toast is
                        // shown.
                        val articleById = DBServiceClass.getArticleById(fragmentContext(), item.articleId)
                        if (item.id != 0) {
                            startActivity(
                                Intent(
                                    fragmentContext(),
                                    ArticlesActivity::class.java
                                ).putExtra(ArticlesActivity.ARTICLE_EXTRA, ContentSendClass(articleById.id, articleById.guid, articleById.textNum, articleById.name))
                            )
                        } else {
                            Toast.makeText(requireActivity(), "Не удалось открыть раздел", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                // checkState runs right after the adapter is attached, so an empty favorites table
                // shows the empty panel immediately.
                recycler.adapter = adapterPoint
                checkState(adapterPoint!!.itemCount, recycler, nothingPanel)
                (fragmentActivity() as FavoriteActivity).setOnEmptyClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterPoint!!.swap(DBServiceClass.getAllFavoritePoints(fragmentContext()))
                        checkState(adapterPoint!!.itemCount, recycler, nothingPanel)
                    }
                })
                (fragmentActivity() as FavoriteActivity).setOnFontClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        // Reassigning the same adapter after notifyDataSetChanged makes
                        // RecyclerView discard its cached row views and bind every row again.
                        adapterPoint!!.notifyDataSetChanged()
                        recycler.adapter = adapterPoint
                    }
                })
                (fragmentActivity() as FavoriteActivity).setOnPointClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterPoint!!.swap(DBServiceClass.getAllFavoritePoints(fragmentContext()))
                        checkState(adapterPoint!!.itemCount, recycler, nothingPanel)
                    }
                })
            }
            1 -> {
                // The sign page loads favorite signs and markings together into one adapter.
                adapterSign = SignAdapter(fragmentContext(), DBServiceClass.getFavoriteSign(fragmentContext()).toMutableList()).also {
                    it.setOnFavoriteClickListener(object : OnFavoriteClickListeners {
                        override fun onFavoriteClick(isFavorite: Boolean, item: SignClass) {
                            // As on the points page, the inverted pre-tap state is saved and the
                            // list is reloaded afterwards.
                            if (DBServiceClass.setFavoriteSign(!isFavorite, fragmentContext(), item.guid)) {
                                Toast.makeText(
                                    requireActivity(),
                                    if (isFavorite)
                                        if (item.categoryType == getString(R.string.SIGN_TYPE))
                                            "Знак убран из избранного"
                                        else
                                            "Разметка убрана из избранного"
                                    else
                                        if (item.categoryType == getString(R.string.SIGN_TYPE))
                                            "Знак добавлен в избранное"
                                        else
                                            "Разметка добавлена в избранное",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    requireActivity(),
                                    "Возникла ошибка при сохранении",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            adapterSign!!.swap(DBServiceClass.getFavoriteSign(fragmentContext()))
                            checkState(adapterSign!!.itemCount, recycler, nothingPanel)
                        }
                    })
                }
                adapterSign!!.setOnInfoClickListener(object : OnInfoClickListeners {
                    override fun onInfoItemClick(item: SignClass) {
                        // When infoText is null, tapping info does nothing.
                        if (item.infoText != null) {
                            // Entries are separated by "~": "A;" entries are points, "S;" and "M;" entries are signs and markings
                            val textList = item.infoText!!.split("~").toTypedArray()

                            // Only the first entry is tested: if it starts with "A", the whole
                            // list is handled as points.
                            if (textList.isNotEmpty() && textList[0].startsWith("A")) {
                                var number = ""
                                for (i in textList.indices) {
                                    // Entries without the "A;" prefix are left unchanged and are
                                    // looked up by their full text.
                                    textList[i] = textList[i].removePrefix("A;")
                                }
                                // With several entries, the point names are joined and the number
                                // spans the first and last points. For ["A;1.1","A;1.2","A;1.3"]
                                // the number becomes "1.1 - 1.3", built from the found points'
                                // textNum; middle entries add only their names.
                                if (textList.size > 1) {
                                    val stringBuilder = java.lang.StringBuilder()
                                    for (num in textList) {
                                        val pncl = DBServiceClass.getPunktByNum(fragmentContext(), num)
                                        // Entries whose lookup returns null add neither a name nor
                                        // a number part.
                                        if (pncl != null) {
                                            stringBuilder.append(pncl.name)
                                            if (textList.indexOf(num) == 0) {
                                                number += pncl.textNum
                                            } else if (textList.indexOf(num) == textList.size - 1) {
                                                number += " - ${pncl.textNum}"
                                            }
                                        }
                                    }
                                    val textInfo = stringBuilder.toString()
                                    // This PointDialog overload takes the joined text and the
                                    // number string instead of a single point.
                                    val dialog = PointDialog.newInstance(textInfo, number)
                                    dialog.show(fragmentActivity().supportFragmentManager, "POINT_DIALOG_TAG")
                                } else if (textList.size == 1) {
                                    // A single entry opens the dialog for that one point; if the
                                    // lookup returns null, nothing is shown.
                                    val punktClass = DBServiceClass.getPunktByNum(fragmentContext(), textList[0])
                                    if (punktClass != null) {
                                        // The favorite flag is refreshed from the database so that
                                        // the dialog's star matches the stored state.
                                        punktClass.isFavorite = DBServiceClass.isPointFavorite(fragmentContext(), punktClass.guid)
                                        val dialog = PointDialog.newInstance(punktClass, "")
                                        dialog.show(fragmentActivity().supportFragmentManager, "POINT_DIALOG_TAG")
                                        // Starring inside this dialog changes point favorites, so
                                        // the host activity is asked to refresh its point adapter
                                        // rather than this sign list.
                                        dialog.setOnEmptyClickListeners(object : OnEmptyListener {
                                            override fun onEmptyEvent() {
                                                (fragmentActivity() as FavoriteActivity).swapPointAdapter()
                                            }
                                        })
                                    }
                                }
                            } else {
                                // isMark is set for every entry without a leading "S". Entries
                                // with neither prefix keep their full text and are looked up as
                                // markings.
                                var isMark = false
                                var isSign = false
                                var newList = ArrayList<SignDataClass>()
                                for (text in textList) {
                                    val signType: String
                                    // The type is chosen per entry, so one info text can mix signs
                                    // and markings.
                                    val signText = if (text.startsWith("S")) {
                                        signType = getString(R.string.SIGN_TYPE)
                                        isSign = true
                                        text.removePrefix("S;")
                                    } else {
                                        signType = getString(R.string.MARK_TYPE)
                                        isMark = true
                                        text.removePrefix("M;")
                                    }
                                    // Lookups that return null are skipped, so newList may end up
                                    // shorter than textList, or empty.
                                    val sign = DBServiceClass.getSignByName(fragmentContext(), signText, signType)
                                    if (sign != null) newList.add(sign)
                                }
                                // The dialog title is a type name only when all entries share one
                                // type; for ["S;1.1","M;1.2"] both flags are set and the title is
                                // null.
                                val text = when {
                                    isMark && !isSign -> {
                                        getString(R.string.MARK_TYPE)
                                    }
                                    isSign && !isMark -> {
                                        getString(R.string.SIGN_TYPE)
                                    }
                                    else -> {
                                        null
                                    }
                                }
                                val dialog = ImageDialog.newInstance(newList, text, "")
                                dialog.show(fragmentActivity().supportFragmentManager, "IMAGE_DIALOG_TAG")
                                // Starring inside the image dialog can change sign favorites, so
                                // the sign list is reloaded and its visibility rechecked.
                                dialog.setOnEmptyClickListeners(object : OnEmptyListener {
                                    override fun onEmptyEvent() {
                                        adapterSign!!.swap(DBServiceClass.getFavoriteSign(fragmentContext()))
                                        checkState(adapterSign!!.itemCount, recycler, nothingPanel)
                                    }
                                })
                            }
                        }
                    }
                })
                // Visibility is checked once the adapter holds the initial favorites.
                recycler.adapter = adapterSign
                checkState(adapterSign!!.itemCount, recycler, nothingPanel)
                (fragmentActivity() as FavoriteActivity).setOnSignClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterSign!!.swap(DBServiceClass.getFavoriteSign(fragmentContext()))
                        checkState(adapterSign!!.itemCount, recycler, nothingPanel)
                    }
                })
                (fragmentActivity() as FavoriteActivity).setOnFontClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterSign!!.notifyDataSetChanged()
                        recycler.adapter = adapterSign
                    }
                })
            }
            2 -> {
                // The penalty page opens a PenaltyDialog for the tapped item and reloads the list
                // when that dialog reports a change.
                adapterPenalty = PenaltyAdapter(object : OnPenaltyClickListener {
                    override fun onItemClick(item: PenaltyClass) {
                        val dialog = PenaltyDialog.newInstance(item, "")
                        dialog.show(fragmentActivity().supportFragmentManager, "PENALTY_DIALOG_TAG")
                        dialog.setOnEmptyClickListeners(object : OnEmptyListener {
                            override fun onEmptyEvent() {
                                adapterPenalty!!.swap(DBServiceClass.getAllFavoritePenalty(fragmentContext()))
                                checkState(adapterPenalty!!.itemCount, recycler, nothingPanel)
                            }
                        })
                    }

                }, fragmentContext(), DBServiceClass.getAllFavoritePenalty(fragmentContext()).toMutableList()).also {
                    it.setOnFavoriteClickListener(object : OnPenaltyFavoriteClickListener {
                        override fun onStarItemClick(isFavorite: Boolean, item: PenaltyClass) {
                            // The same inversion applies here: the pre-tap state is negated before
                            // saving.
                            if (DBServiceClass.setFavoritePenalty(!isFavorite, fragmentContext(), item.guid)) {
                                Toast.makeText(
                                    requireActivity(),
                                    if (isFavorite) "Штраф убран из избранного" else "Штраф добавлен в избранное",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // The in-memory item is updated only when the save succeeded; the
                                // following swap replaces the list anyway.
                                item.isFavorite = !isFavorite
                            } else {
                                Toast.makeText(requireActivity(), "Возникла ошибка при сохранении", Toast.LENGTH_SHORT).show()
                            }
                            // The reload runs on both success and failure, keeping the list in
                            // line with the database.
                            adapterPenalty!!.swap(DBServiceClass.getAllFavoritePenalty(fragmentContext()))
                            checkState(adapterPenalty!!.itemCount, recycler, nothingPanel)
                        }
                    })
                }
                // The empty panel appears at once when there are no favorite penalties.
                recycler.adapter = adapterPenalty
                checkState(adapterPenalty!!.itemCount, recycler, nothingPanel)

                (fragmentActivity() as FavoriteActivity).setOnPenaltyClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterPenalty!!.swap(DBServiceClass.getAllFavoritePenalty(fragmentContext()))
                        checkState(adapterPenalty!!.itemCount, recycler, nothingPanel)
                    }
                })
                (fragmentActivity() as FavoriteActivity).setOnFontClickListeners(object : OnEmptyListener {
                    override fun onEmptyEvent() {
                        adapterPenalty!!.notifyDataSetChanged()
                        recycler.adapter = adapterPenalty
                    }
                })
            }
        }

        return view
    }

    /**
     * Exactly one of the two views is visible at a time: a count of 0, for example after the last
     * favorite is unstarred, hides the list and shows the empty panel.
     */
    private fun checkState(count: Int, recyclerView: RecyclerView, nothingPanel: ScrollView) {
        if (count > 0) {
            recyclerView.visibility = View.VISIBLE
            nothingPanel.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            nothingPanel.visibility = View.VISIBLE
        }
    }

    /**
     * A version of checkState that accepts nulls; a null count leaves both views as they are, and
     * null views are skipped.
     */
    private fun checkStateNull(count: Int?, recyclerView: RecyclerView?, nothingPanel: ScrollView?) {
        count?.let {
            if (it > 0) {
                recyclerView?.visibility = View.VISIBLE
                nothingPanel?.visibility = View.GONE
            } else {
                recyclerView?.visibility = View.GONE
                nothingPanel?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every resume after the first reloads favorite points, so changes made in other screens
     * appear on return. On the sign and penalty pages adapterPoint is null, so neither the reload
     * nor the visibility change takes place.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstLoad)
            isFirstLoad = false
        else {
            if (adapterPoint != null) {
                adapterPoint!!.swap(DBServiceClass.getAllFavoritePoints(fragmentContext()))
            }
            checkStateNull(adapterPoint?.itemCount, recyclerGlobal, nothingGlobal)
        }
    }

    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        // This context is the first source that fragmentContext() tries.
        this.privateContext = inputContext
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks running after detach fall back to the activity or the static
        // context.
        this.privateContext = null
    }
}

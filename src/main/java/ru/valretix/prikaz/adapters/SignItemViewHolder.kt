/*
 * Holds the views of one sign_item row so SignAdapter looks them up once per holder rather than on
 * each bind. Each !! lookup throws at construction if the layout lacks that id.
 */
package ru.valretix.prikaz.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.valretix.prikaz.R

class SignItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val signLinearList = view.findViewById<LinearLayout>(R.id.signLinearList)!!
    val starButton = view.findViewById<ImageView>(R.id.starSignImage)!!
    val name = view.findViewById<TextView>(R.id.textSignName)!!
    val infoText = view.findViewById<TextView>(R.id.advancedSignText)!!
    val infoButton = view.findViewById<ImageView>(R.id.infoImage)!!
    /**
     * SignAdapter hides this panel for the first and last text items, and shows the bottom panel
     * only when searchInfo is set.
     */
    val topLayout: RelativeLayout = view.findViewById(R.id.topPanelLayout)
    val bottomLayout: RelativeLayout = view.findViewById(R.id.bottomPanelLayout)
}

package za.ui.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A common parent class to allow multiple types of ViewHolders in a customized RecyclerView
 */
open abstract class DiverseViewHolderBase(view: View): RecyclerView.ViewHolder(view)

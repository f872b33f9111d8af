/*
 * Sets up the view holder for one code group. It builds the nested vertical list and its
 * AreaItemAdapter once per holder, so AreaCodeAdapter only swaps data and listener when it
 * rebinds.
 */
package net.cd1369.sjy.android.ui.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R

class CodeVH(v: View) : BaseViewHolder(v) {
    lateinit var mAdapter: AreaItemAdapter

    init {
        v.findViewById<RecyclerView>(R.id.rv_area).apply {
            layoutManager = LinearLayoutManager(v.context)
            mAdapter = AreaItemAdapter()
            adapter = mAdapter
        }
    }
}

/*
 * Shows a city picker: a grouped area list with a header and a side index list, plus a search pane
 * layered over it. Picking an area posts AreaSelectEvent and closes the screen. Typing in
 * et_search adds, shows or hides CitySearchFragment in fl_search, found by its tag, and forwards
 * later keys through SearchKeyEvent. loadData fetches the area codes through AreaCacheHelper and
 * fills both lists from the same result.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.wl.android.lib.ui.BaseListActivity

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_city.*

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.AreaCacheHelper
import net.cd1369.sjy.android.data.entity.AreaCodeEntity
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.event.AreaSelectEvent
import net.cd1369.sjy.android.event.SearchKeyEvent
import net.cd1369.sjy.android.ui.adapter.AreaCodeAdapter
import net.cd1369.sjy.android.ui.adapter.CityHeaderVH
import net.cd1369.sjy.android.ui.adapter.LabelAdapter
import net.cd1369.sjy.android.ui.fragment.CitySearchFragment
import net.cd1369.sjy.android.util.doClick

import org.greenrobot.eventbus.EventBus

/**
 *================================================
 * 城市选择的View层
 *================================================
 */
class CityActivity : BaseListActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CityActivity::class.java))
        }
    }

    /**
     * Assigned in createAdapter; addHeaderLayout and loadData use it, so createAdapter must have
     * run before either of them.
     */
    private lateinit var mCodeAdapter: AreaCodeAdapter
    /**
     * Nullable because it is only assigned in initViewCreated; loadData reaches it through a safe
     * call.
     */
    private var mLabelAdapter: LabelAdapter? = null
    /**
     * Kept only so that onDestroy can be forwarded to the header holder.
     */
    private var mHeaderVH: CityHeaderVH? = null

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        mCodeAdapter = object : AreaCodeAdapter() {
            override fun onClickItem(area: AreaEntity) {
                // The chosen area leaves this screen only through this event, so any receiver must
                // be subscribed before the click.
                EventBus.getDefault().post(AreaSelectEvent(area))
                finish()
            }
        }
        return mCodeAdapter
    }

    override fun getLayoutResource(): Any = R.layout.activity_city

    override fun initViewCreated(savedInstanceState: Bundle?) {
        item_top_bar.findViewById<TextView>(R.id.text_page).text = "选择城市"
        item_top_bar.findViewById<ImageView>(R.id.image_back).doClick {
            onBackPressed()
        }
        rv_label.layoutManager = LinearLayoutManager(mActivity)
        rv_label.adapter = object : LabelAdapter() {
            override fun onClickItem(index: Int, item: AreaCodeEntity) {
                // The label index is used directly as the content position; this only lines up
                // because of the "#" entry added in loadData.
                rvContent?.scrollToPosition(index)
            }
        }.also {
            mLabelAdapter = it
        }

        // Clearing the text fires onTextChanged with an empty key, which hides the search pane.
        iv_clear.doClick { et_search.setText("") }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change, including programmatic ones such as the clear button.
                tryShowSearchResult(s.toString())
            }

        })
        addHeaderLayout()
    }

    private fun addHeaderLayout() {
        val view = layoutInflater.inflate(R.layout.layout_header, null)
        mHeaderVH = CityHeaderVH(view)
        // As a header, this view takes position 0 in the content list, ahead of every area group.
        mCodeAdapter.addHeaderView(view)
    }

    /**
     * Five cases: no fragment and an empty key does nothing. No fragment and a key creates it.
     * Fragment and an empty key resets and hides it. A hidden fragment and a key shows it and then
     * posts the key. A visible fragment and a key just posts the key.
     */
    private fun tryShowSearchResult(key: String) {
        val isEmpty = key.isNullOrEmpty()
        iv_clear.isVisible = !isEmpty
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("CitySearchFragment")
        if (fragment == null) {
            if (isEmpty) return
            // The first key goes in through newInstance, so no SearchKeyEvent is needed here;
            // because of the back stack, a back press undoes this replace.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fl_search,
                    CitySearchFragment.newInstance(key),
                    "CitySearchFragment"
                )
                .addToBackStack(null)
                .commitAllowingStateLoss()
        } else {
            if (isEmpty) {
                (fragment as? CitySearchFragment)?.resetUI()
                // The hide is committed after a short timerDelay, not together with resetUI.
                timerDelay(24) {
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }
            } else {
                // A hidden fragment is shown and pushed on the back stack again before it gets the
                // key.
                if (fragment.isHidden) {
                    supportFragmentManager.beginTransaction()
                        .show(fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
                    timerDelay(24) {
                        EventBus.getDefault().post(SearchKeyEvent(key))
                    }
                } else {
                    EventBus.getDefault().post(SearchKeyEvent(key))
                }
            }
        }
    }

    override fun loadData(loadMore: Boolean) {
        super.loadData(loadMore)
        bindListSubscribe(
            AreaCacheHelper.obtainAreaCode()
        ) {
            mCodeAdapter.setNewData(it)
            // Copied so that inserting "#" leaves the list given to mCodeAdapter unchanged. For
            // example, group it[2] sits at content position 3, behind the header, and at label
            // index 3, behind "#".
            val labelList = it.toMutableList()
            labelList.add(0, AreaCodeEntity("#", mutableListOf()))
            mLabelAdapter?.setNewData(labelList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHeaderVH?.onDestroy()
    }

}

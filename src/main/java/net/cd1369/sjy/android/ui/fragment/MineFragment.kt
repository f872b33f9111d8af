/*
 * Builds the profile tab: a user header, a grid of VIP benefits and a list of tool entries, each
 * tied to a screen or dialog. initViewCreated registers for events and fills the header from
 * UserConfig. It then fills both RecyclerViews with the VipIntroduce and MineItem enum values.
 * loadData fetches the VIP list and stores it in DataConfig. A LoginEvent redraws the whole
 * header, while a PaySuccessEvent refreshes only the VIP badge.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.ui.BaseFragment
import cn.wl.android.lib.utils.GlideApp
import com.allen.library.CircleImageView
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.LoginEvent
import net.cd1369.sjy.android.event.PaySuccessEvent
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.ui.activity.SettingActivity
import net.cd1369.sjy.android.ui.activity.VipActivity
import net.cd1369.sjy.android.ui.adapter.MineToolAdapter
import net.cd1369.sjy.android.ui.adapter.MineVipEnjoyAdapter
import net.cd1369.sjy.android.ui.dialog.AppCallDialog
import net.cd1369.sjy.android.ui.dialog.AppScoringDialog
import net.cd1369.sjy.android.util.MineItem
import net.cd1369.sjy.android.util.VipIntroduce
import net.cd1369.sjy.android.util.doClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {
    private lateinit var vipAdapter: MineVipEnjoyAdapter
    private lateinit var toolAdapter: MineToolAdapter

    override fun getLayoutResource(): Any {
        return R.layout.fragment_mine
    }

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
    }

    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        eventBus.register(this)
        setUser()

        // Fake bold makes the paint draw a synthetic bold stroke on the regular font, so no bold
        // typeface is needed.
        view.findViewById<View>(R.id.item_user).findViewById<TextView>(R.id.text_name).paint.isFakeBoldText = true
        view.findViewById<View>(R.id.item_vip).findViewById<TextView>(R.id.text_vip).paint.isFakeBoldText = true
        view.findViewById<View>(R.id.item_vip).findViewById<TextView>(R.id.text_open).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.text_title).paint.isFakeBoldText = true

        view.findViewById<RecyclerView>(R.id.rv_intro).apply {

            // Four columns: for example, six values would fill one full row of four and a second
            // row of two.
            layoutManager = object : GridLayoutManager(mActivity, 4) {
                // Both directions return false, so the grid itself never scrolls by touch.
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            // Every benefit tile opens the same VIP screen; the tapped item is not passed on.
            vipAdapter = object : MineVipEnjoyAdapter() {
                override fun onItemClick(item: VipIntroduce) {
                    VipActivity.start(mActivity)
                }
            }

            this.adapter = vipAdapter

            // The adapter gets every enum value in declaration order, so adding a VipIntroduce
            // entry adds a tile.
            vipAdapter.setNewData(VipIntroduce.values().toMutableList())
        }

        view.findViewById<RecyclerView>(R.id.rv_tool).apply {

            layoutManager = object : LinearLayoutManager(mActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            toolAdapter = object : MineToolAdapter() {
                override fun onItemClick(item: MineItem) {
                    // The when is a statement, so a MineItem value without a branch still compiles
                    // and does nothing when tapped.
                    when (item) {
                        MineItem.ScoreApp -> {
                            // requireFragmentManager throws if the fragment is not attached at the
                            // moment of the tap.
                            AppScoringDialog.showDialog(requireFragmentManager(), "appScore")
                        }
                        MineItem.CustomerService -> {
                            AppCallDialog.showDialog(requireFragmentManager(), "appCall")
                        }
                        MineItem.MoreSettings -> {
                            SettingActivity.start(mActivity)
                        }
                        MineItem.VipCenter -> {
                            VipActivity.start(mActivity)
                        }
                    }
                }
            }

            this.adapter = toolAdapter

            // Entries appear in MineItem declaration order, one row each.
            toolAdapter.setNewData(MineItem.values().toMutableList())
        }
        view.findViewById<View>(R.id.item_user).doClick {
            // Logged-in users get no action here; only guests are sent to the login screen.
            if (!UserConfig.get().loginStatus) {
                LoginActivity.start(mActivity)
            }
        }
        view.findViewById<View>(R.id.item_vip).findViewById<View>(R.id.text_open).doClick {
            VipActivity.start(mActivity)
        }
    }

    /**
     * Reads the fragment's view through view!!, so it must run while a view exists; otherwise it
     * throws.
     */
    private fun setUser() {
        // The logged-in branch shows the stored avatar, nickname and VIP badge. The guest branch
        // resets all three, so a redraw after loginStatus turns false clears the previous user's
        // data.
        if (UserConfig.get().loginStatus) {
            UserConfig.get().user.let { user ->
                view!!.findViewById<View>(R.id.item_user).findViewById<CircleImageView>(R.id.image_head)
                    .let { imageView ->
                        GlideApp.displayHead(user.avatar, imageView)
                    }

                view!!.findViewById<View>(R.id.item_user).findViewById<TextView>(R.id.text_name).let {
                    it.text = user.nickName
                }

                view!!.findViewById<View>(R.id.item_user).findViewById<ImageView>(R.id.image_vip).let {
                    // isSelected holds the badge state: true only for a VIP user.
                    it.isSelected = user.isVip()
                }
            }
        } else {
            view!!.findViewById<View>(R.id.item_user).findViewById<CircleImageView>(R.id.image_head)
                .let {
                    GlideApp.displayHead(R.drawable.ic_default_head, it)
                }

            view!!.findViewById<View>(R.id.item_user).findViewById<TextView>(R.id.text_name)
                .let {
                    it.text = "游客登录"
                }
            view!!.findViewById<View>(R.id.item_user).findViewById<ImageView>(R.id.image_vip)
                .let {
                    it.isSelected = false
                }
        }
    }

    override fun loadData() {
        super.loadData()
        // The response replaces DataConfig's vipList as a whole; nothing on this screen reads it.
        bindDefaultSub(MyApi.user().obtainVip()) { list ->
            DataConfig.get().vipList = list
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: LoginEvent) {
        setUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: PaySuccessEvent) {
        // Reads isVip again from UserConfig rather than from the event, and changes only the
        // badge.
        view!!.findViewById<View>(R.id.item_user).findViewById<ImageView>(R.id.image_vip)
            .let {
                it.isSelected = UserConfig.get().user.isVip()
            }
    }

    companion object {
        fun createFragment(): MineFragment {
            return MineFragment()
        }
    }
}

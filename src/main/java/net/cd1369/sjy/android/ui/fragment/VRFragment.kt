/*
 * Hosts a two-page ViewPager2 with a free VR page at position 0 and a paid VR page at position 1,
 * plus a tab strip above it. Both child fragments are created once in beforeCreateView and kept in
 * a list that the pager adapter reads. Tab clicks only move the pager. The page-selected callback
 * is the one place that updates tab selection, icons and indicators, so swipes and clicks end in
 * the same tab state.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.wl.android.lib.ui.BaseFragment

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

class VRFragment : BaseFragment() {

    /**
     * Page list indexed by pager position. It must be filled before the adapter is set, since
     * getItemCount reads its size.
     */
    private val fragments = arrayListOf<Fragment>()

    override fun getLayoutResource(): Any = R.layout.fragment_vr

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        // The free page is added first and the paid page second, and this order defines positions
        // 0 and 1 used by the tab handlers below.
        fragments.add(VRFreeFragment.createFragment())
        fragments.add(VRPaidFragment.createFragment())
    }

    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both tab labels are drawn in fake bold whichever tab is selected.
        requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_free)
            .findViewById<TextView>(R.id.text_free).paint.isFakeBoldText = true
        requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_paid)
            .findViewById<TextView>(R.id.text_paid).paint.isFakeBoldText = true
        requireView().findViewById<ViewPager2>(R.id.view_pager).adapter =
            object : FragmentStateAdapter(mFragment) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                // Returns the instance stored in the list rather than building a new one, so each
                // position maps to the fragment created in beforeCreateView.
                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }

            }
        requireView().findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // For position 0 the free tab layout and view_free become selected, and image_paid is
            // hidden with INVISIBLE, which keeps its layout space. Position 1 mirrors this for the
            // paid tab, hiding image_free.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_free).isSelected =
                    position == 0
                requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_paid).isSelected =
                    position == 1

                requireView().findViewById<FrameLayout>(R.id.layout_tab)
                    .findViewById<ConstraintLayout>(R.id.layout_free)
                    .findViewById<ImageView>(R.id.image_free).visibility =
                    if (position == 1) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layout_tab)
                    .findViewById<ConstraintLayout>(R.id.layout_paid)
                    .findViewById<ImageView>(R.id.image_paid).visibility =
                    if (position == 0) View.INVISIBLE else View.VISIBLE

                requireView().findViewById<FrameLayout>(R.id.layout_tab)
                    .findViewById<ConstraintLayout>(R.id.layout_free)
                    .findViewById<View>(R.id.view_free).isSelected = position == 0
                requireView().findViewById<FrameLayout>(R.id.layout_tab)
                    .findViewById<ConstraintLayout>(R.id.layout_paid)
                    .findViewById<View>(R.id.view_paid).isSelected = position == 1
            }
        })
        // With only two pages, this limit keeps the page that is not shown retained, so switching
        // tabs does not rebuild either list.
        requireView().findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = 2
        // Clicks only change the pager position, and the page-selected callback then applies the
        // tab styling.
        requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_free)
            .doClick {
                requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(0)
            }
        requireView().findViewById<FrameLayout>(R.id.layout_tab).findViewById<ConstraintLayout>(R.id.layout_paid)
            .doClick {
                requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1)
            }
    }

    companion object {
        fun createFragment() = VRFragment()
    }
}

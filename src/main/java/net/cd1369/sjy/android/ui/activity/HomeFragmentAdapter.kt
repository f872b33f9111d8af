/*
 * Hands HomeActivity's prebuilt fragments list to ViewPager2, returning the same instance for each
 * position.
 */
package net.cd1369.sjy.android.ui.activity

import androidx.viewpager2.adapter.FragmentStateAdapter

class HomeFragmentAdapter(private val  homeActivity:HomeActivity) : FragmentStateAdapter(homeActivity) {

    override fun getItemCount() = homeActivity.fragments.size

    override fun createFragment(position: Int) = homeActivity.fragments[position]
}

/*
 * Feeds a ViewPager2 from a list of already-built fragments. The page count is the list size, and
 * each position returns the fragment stored at that index.
 */
package app.car.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of ready-made fragments, one per position. */
class CarPagerAdapter(activity: FragmentActivity, private val fragments: ArrayList<Fragment>) : FragmentStateAdapter(activity) {

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}

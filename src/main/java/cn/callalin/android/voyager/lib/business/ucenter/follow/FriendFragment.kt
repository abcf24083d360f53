/*
 * Shows a two-tab pager of follow lists for one profile. Tab 0 passes true and tab 1 passes false
 * to FollowListFragment.newInstance, and both receive the same host flag, user id and token from
 * arguments. Titles use "我的" or "TA的" depending on the host flag. The starting tab comes from
 * "key_index", clamped into 0..1.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment

import kotlinx.android.synthetic.main.vyg__friend_fragment.*

class FriendFragment : SafeFragment() {
    private lateinit var adapter: FragmentStatePagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.vyg__friend_fragment
    }

    // The true fallback applies only when arguments are null. A Bundle without the key returns
    // false from getBoolean.
    private val isHost: Boolean by lazy { arguments?.getBoolean("key.isHost") ?: true }
    private val userId: String by lazy { arguments?.getString("key.profileUserId") ?: "" }
    private val wxToken: String by lazy { arguments?.getString("key.profileWxToken") ?: "" }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        // Built on childFragmentManager so the page fragments are nested under this fragment.
        adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) {
                    if (isHost) {
                        "我的关注"
                    } else {
                        "TA的关注"
                    }
                } else {
                    if (isHost) {
                        "我的粉丝"
                    } else {
                        "TA的粉丝"
                    }
                }
            }

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> FollowListFragment.newInstance(isHost, true, userId, wxToken)
                    else -> FollowListFragment.newInstance(isHost, false, userId, wxToken)
                }
            }
        }

        friendVp.adapter = adapter

        // setupWithViewPager takes tab titles from the pager's adapter, so the adapter is assigned
        // first.
        friendTabLayout.setupWithViewPager(friendVp)

        // A missing key gives 0. Out-of-range values are clamped, so 5 becomes 1 and -2 becomes 0.
        var idx = arguments?.getInt("key_index") ?: 0
        if (idx < 0) {
            idx = 0
        }
        if (idx > 1) {
            idx = 1
        }
        friendVp.currentItem = idx
    }

}

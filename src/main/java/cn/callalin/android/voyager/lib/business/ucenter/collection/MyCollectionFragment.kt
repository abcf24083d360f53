/*
 * Builds the user's collection page: five child pages in a ViewPager, with a TabLayout tab for
 * each page, titled from tabTitles.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import kotlinx.android.synthetic.main.vyg__user_collection_fragment.*

class MyCollectionFragment : BaseLayoutFragment() {

    // getPageTitle reads these titles by position, so their order must match the fragmentList
    // order; the pager's offscreen limit is also set from this size.
    val tabTitles = arrayOf("地点", "路线", "动态", "栏目", "文章")

    override fun initView(view: View?) {
        val fragmentPagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            private val fragmentList = mutableListOf<Fragment>()

            init {
                // Created without arguments, so its select flag is false and it runs as a plain
                // listing.
                fragmentList.add(LocationCollectionFragment())
                fragmentList.add(RouteCollectionFragment.newInstance(false))
                fragmentList.add(MomentCollectionFragment())
                fragmentList.add(ColumnVideoCollectionFragment())
                fragmentList.add(ArticleCollectionFragment())
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }

        collectionVp.adapter = fragmentPagerAdapter
        // A limit of five exceeds the four other pages, so every child stays alive once created.
        collectionVp.offscreenPageLimit = tabTitles.size
        // Builds one tab per page from getPageTitle and keeps tab and page selection in step.
        collectionTabLayout.setupWithViewPager(collectionVp)
    }

    override fun loadData() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__user_collection_fragment
    }

    override fun getStatName(): String {
        return "我的收藏页"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

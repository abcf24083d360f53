/*
 * Holds its fragment only weakly, so the holder alone does not keep the fragment from being
 * collected.
 */
package cn.callalin.android.voyager.lib.base.holder

import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import java.lang.ref.WeakReference

open class FragmentHolder(fragment: BaseLayoutFragment) {

    private val fragmentRef: WeakReference<BaseLayoutFragment> = WeakReference(fragment)

}

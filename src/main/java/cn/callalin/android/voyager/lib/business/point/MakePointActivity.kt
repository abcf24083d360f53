/*
 * Hosts a PublishPointFragment built from the point and scene passed in the intent. If reading the
 * extras or creating the fragment throws, it shows the exception message and finishes. Back
 * presses go to the fragment first.
 */
package cn.callalin.android.voyager.lib.business.point

import android.os.Bundle
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.point.fragment.PublishPointFragment
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.util.ToastUtils

class MakePointActivity : BaseActivity() {

    override fun getStatName(): String {
        return "打点页面"
    }

    private lateinit var fragment: PublishPointFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__fragment_container_activity)
        try {
            // The cast throws if key.point is missing or is not a VygPoint, and that exception is
            // handled by the catch below.
            val vygPoint = intent.getSerializableExtra("key.point") as VygPoint
            // Scene falls back to 0 when the extra is absent.
            val pointScene = intent.getIntExtra("key.pointScene", 0)
            fragment = PublishPointFragment.newInstance(vygPoint, pointScene)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
        } catch (exception: Exception) {
            ToastUtils.showToast(exception.message)
            finish()
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only when clearItems returns false.
        if (!fragment.clearItems()) {
            super.onBackPressed()
        }
    }
}

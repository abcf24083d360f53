package cn.callalin.android.voyager.lib.business.point.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.callalin.android.album.library.activity.SelectImageActivity
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.point.adapter.PicAdapter
import cn.callalin.android.voyager.lib.business.point.adapter.RoadConditionAdapter
import cn.callalin.android.voyager.lib.business.point.presenter.MakePointPresenter
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition

/**
 * The point edit form that MakePointActivity hosts: description, pictures, road condition. Saving
 * hands the edited point back to the opener as "key.point" (PointCreator, PointDetailFragment).
 */
class PublishPointFragment : BaseLayoutFragment(), RoadConditionAdapter.OnRoadConditionSelectListener,
        PicAdapter.OnPicActionListener {

    private lateinit var presenter: MakePointPresenter
    private val picAdapter = PicAdapter(this)
    private var initialDescription: String? = null
    private var initialPics: List<String> = emptyList()

    override fun getContentLayoutId(): Int = R.layout.vyg__make_point_fragment

    override fun checkArguments(): Boolean = arguments?.getSerializable(KEY_POINT) is VygPoint

    override fun initView(rootView: View?) {
        val point = arguments!!.getSerializable(KEY_POINT) as VygPoint
        presenter = MakePointPresenter(point, arguments!!.getInt(KEY_SCENE), this)
        initialDescription = presenter.getDescription()
        findChildView<EditText>(R.id.descEt).setText(initialDescription)
        val picRv = findChildView<RecyclerView>(R.id.picRv)
        picRv.layoutManager = GridLayoutManager(context, 4)
        picRv.adapter = picAdapter
        initialPics = presenter.getImageUrls() ?: point.imageList?.mapNotNull { it.detail } ?: emptyList()
        picAdapter.setPics(initialPics)
        findChildView<TextView>(R.id.mediaTv).text = when (point.style) {
            VygPoint.TYPE_AUDIO -> "语音 ${point.duration}秒"
            VygPoint.TYPE_VIDEO -> "视频 ${point.duration}秒"
            else -> ""
        }
        findChildView<View>(R.id.cancelTv).setOnClickListener { if (!clearItems()) finishActivity() }
        findChildView<View>(R.id.saveTv).setOnClickListener { save() }
    }

    override fun loadContent() {
        presenter.refreshRouteSign()
    }

    fun setRoadConditions(conditions: List<VygRoadCondition>) {
        childFragmentManager.beginTransaction()
                .replace(R.id.roadConditionFl, RoadConditionFragment.newInstance(ArrayList(conditions)))
                .commitAllowingStateLoss()
    }

    override fun onSelected(condition: VygRoadCondition?) {
        presenter.setRoadCondition(condition)
    }

    override fun onAddClick(max: Int) {
        val intent = Intent(activity, SelectImageActivity::class.java)
        intent.putExtra("image_select_count", max - picAdapter.getPics().size)
        startActivityForResult(intent, REQUEST_PICK_IMAGES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == Activity.RESULT_OK) {
            picAdapter.addPics(data?.getStringArrayListExtra("image_selected"))
        }
    }

    private fun save() {
        presenter.setDescription(findChildView<EditText>(R.id.descEt).text.toString())
        val pics = picAdapter.getPics()
        if (pics.isNotEmpty()) {
            presenter.setImages(pics)
        } else if (presenter.point.style == VygPoint.TYPE_PIC) {
            presenter.clearMedia()
        }
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra(KEY_POINT, presenter.point))
        finishActivity()
    }

    /**
     * Back with unsaved edits asks first and answers true (the question is showing); with nothing
     * changed it answers false and the page may close.
     */
    override fun clearItems(): Boolean {
        val description = findChildView<EditText>(R.id.descEt).text.toString()
        val changed = description != (initialDescription ?: "") || picAdapter.getPics() != initialPics
        if (!changed) {
            return false
        }
        CommonDialog(context, CommonDialog.Params("放弃本次编辑？", "取消", "放弃", object : CommonDialog.ButtonListener() {
            override fun onRightClick() {
                finishActivity()
            }
        })).show()
        return true
    }

    override fun getStatName(): String = "打点编辑"

    companion object {
        private const val KEY_POINT = "key.point"
        private const val KEY_SCENE = "key.pointScene"
        private const val REQUEST_PICK_IMAGES = 1010

        fun newInstance(point: VygPoint, pointScene: Int): PublishPointFragment {
            val fragment = PublishPointFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_POINT, point)
            bundle.putInt(KEY_SCENE, pointScene)
            fragment.arguments = bundle
            return fragment
        }
    }
}

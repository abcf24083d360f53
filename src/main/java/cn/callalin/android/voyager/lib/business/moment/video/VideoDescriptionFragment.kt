package cn.callalin.android.voyager.lib.business.moment.video

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R

/**
 * Shows the whole description of a moment video whose text was cut off in the player; the close
 * button or the outer area closes it.
 */
class VideoDescriptionFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.vyg__fragment_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.vyg__video_description_fragment, container, false)
        rootView.findViewById<TextView>(R.id.descTv).text = arguments?.getString(KEY_DESCRIPTION)
        rootView.findViewById<View>(R.id.closeIv).setOnClickListener { dismiss() }
        rootView.findViewById<View>(R.id.outerView).setOnClickListener { dismiss() }
        return rootView
    }

    companion object {
        private const val KEY_DESCRIPTION = "key_description"

        fun newInstance(description: String?): VideoDescriptionFragment = VideoDescriptionFragment().apply {
            arguments = Bundle().apply { putString(KEY_DESCRIPTION, description) }
        }
    }
}

package cn.callalin.android.voyager.lib.business.topic.detail

import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem

/**
 * Posted from requestPage via runIfAlive; binds the topic into the header, resets it to the
 * transparent style and shows the publish button, unless the fragment is already destroyed or
 * detached.
 */
internal class TopicHeaderUpdater(private val item: TopicItem, private val fragment: TopicDetailFragment) : Runnable {
    override fun run() {
        if (!fragment.isDestroyedOrDetached) {
            fragment.header.bindTopic(item)
            fragment.header.applyTransparentStyle()
            fragment.bindPublishButton(item)
        }
    }
}

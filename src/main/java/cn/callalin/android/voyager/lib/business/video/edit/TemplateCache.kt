/*
 * Holds one process-wide template so that user edits survive when the same template is loaded
 * again. setCachedTemplate replaces the cache outright, and clearCache empties it. mergeTemplate
 * reconciles a freshly loaded template with the cached one, segment by segment.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import cn.callalin.android.voyager.lib.business.video.template.Template

object TemplateCache {
    /**
     * Null until a template is set or merged, and null again after clearCache.
     */
    private var cachedTemplate: Template? = null

    /**
     * For the same template, carries offsets and ROIs of unchanged segments over to the new one
     * and replaces cached segments whose media changed; otherwise caches the new template.
     */
    @JvmStatic
    fun mergeTemplate(template: Template) {
        val tmp = cachedTemplate
        // A missing or different cached template is simply replaced, and no segment data is
        // carried across templates.
        if (tmp == null || tmp.templateId != template.templateId) {
            cachedTemplate = template
            return
        }

        val cachedSegments = tmp.materialSegment
        val newSegments = template.materialSegment
        // Segments are paired by index. A null list, a size mismatch or an empty list therefore
        // leaves the cache untouched and gives the new template none of the cached edits.
        if (cachedSegments == null || newSegments == null
                || cachedSegments.size != newSegments.size || cachedSegments.size == 0) {
            return
        }

        for (i in 0 until cachedSegments.size) {
            val cachedMaterialSegment = cachedSegments[i]
            val newMaterialSegment = newSegments[i]
            if (cachedMaterialSegment.mediaDataItem?.path == newMaterialSegment.mediaDataItem?.path) {
                newMaterialSegment.offset = cachedMaterialSegment.offset
                if (!newMaterialSegment.isVideo()) {
                    newMaterialSegment.startROI = cachedMaterialSegment.startROI
                    newMaterialSegment.endROI = cachedMaterialSegment.endROI
                }
            } else {
                // Only this branch writes into the cached template. Matching segments instead copy
                // cached edits onto the new template, which is not itself stored here.
                cachedSegments[i] = newSegments[i]
            }
        }
    }

    @JvmStatic
    fun setCachedTemplate(template: Template) {
        cachedTemplate = template
    }

    @JvmStatic
    fun clearCache() {
        cachedTemplate = null
    }
}

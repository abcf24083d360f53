/*
 * Carries one selected catalog entity as a read-only event payload.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.webview.entity.CatalogSelectEntity

class CatalogSelectEvent(val catalog: CatalogSelectEntity){

}

/*
 * Holds the loaded article detail in LiveData so observers receive each model passed to setDetail.
 */
package cn.callalin.android.voyager.lib.business.article

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel

class ArticleDetailViewModel : ViewModel() {

    val detail = MutableLiveData<ArticleDetailModel>()

    fun setDetail(model: ArticleDetailModel) {
        // Assigning value directly means setDetail must run on the main thread.
        detail.value = model
    }
}

/*
 * Drop-down list of the cities in one province. It builds its rows from the area database inside a
 * task passed to CallalinConfig.executeTask, then sets the adapter from a runnable passed to
 * ToastUtils.post. A row labelled 全部 and built from the province code comes first. Picking any row
 * calls onAreaChosen with its name and code and then closes the popup.
 */
package cn.callalin.android.voyager.lib.framework.popup.selectarea

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.selectcity.Area
import cn.callalin.android.selectcity.utils.AreaDBUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.popup.ActivityDropDownPopup

class CitySelectPopup(val context: Activity,
                      private val provinceCode: String,
                      private val selectedCityCode: String?,
                      val onAreaChosen: (name: String, code: String)-> Unit) : ActivityDropDownPopup(context) {

    init {

        val view = View.inflate(context, R.layout.vyg__city_select_popup, null)

        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Showing through ActivityDropDownPopup on API 24 and up replaces this height with the
        // space below the anchor.
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView = view
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        animationStyle = R.style.vyg__fragment_popup_animation

        // Tapping the shadow area outside the list closes the popup.
        view.findViewById<View>(R.id.shadowView).setOnClickListener { dismiss() }
        val cityRv = view.findViewById<RecyclerView>(R.id.cityRv)
        cityRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The list is empty until the task finishes, because the adapter is set only after the
        // query returns.
        CallalinConfig.executeTask(Runnable {
            val cities = AreaDBUtils.getCityListByProvinceCode(provinceCode)
            val citySet = ArrayList<Area>()
            for(city in cities) {
                val cityItem = city.area
                // Cities with a null area are left out rather than shown as blank rows.
                if(cityItem != null)
                    citySet.add(cityItem)
            }
            // Placed at index 0, so it is the first row. If selectedCityCode equals provinceCode,
            // that row is the one highlighted.
            citySet.add(0, Area(provinceCode, "全部"))

            ToastUtils.post(Runnable {
                //回到主线程设置城市列表
                view.findViewById<RecyclerView>(R.id.cityRv).adapter =
                    AreaListAdapter(context,false, citySet, selectedCityCode) { name, code, _ ->
                    onAreaChosen(name, code)
                    // Closes right after the callback, so each pick is reported once; the
                    // municipality flag from the adapter is dropped.
                    dismiss()
                }
            })

        })

    }

}

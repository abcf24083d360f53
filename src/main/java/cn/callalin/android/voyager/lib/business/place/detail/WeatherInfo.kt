package cn.callalin.android.voyager.lib.business.place.detail

import java.io.Serializable

/**
 * The weather at a place (PlaceDetailModel.weather): degree text, description, and the weather id
 * that WeatherImageHelper turns into an icon.
 */
class WeatherInfo : Serializable {
    var degree: String? = null
    var detail: String? = null
    var imageType: Int = 0
}

package cn.callalin.android.voyager.lib.business.circle.multiImg;

import kotlin.Metadata;

/**
 * Apart from Error, each layout stands for a fixed image count, from one up to six.
 */
@Metadata
public enum MultiImgType {
    Error,//显示错误
    SinglePortrait, //1张竖图
    ThreePortrait,//3张竖图
    SingleLandscape,//1张横图
    ThreeLandscape,//3张横图
    SixLandscape,//6张横图
    LandscapePortrait,//1横2竖
    Landscape4Portrait,//1横4竖
}

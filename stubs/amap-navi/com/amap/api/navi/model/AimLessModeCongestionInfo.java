/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.amap.api.navi.model;

/** Guidance detail the stand-in navigator never produces; only its type is named by listeners. */
public class AimLessModeCongestionInfo {
}

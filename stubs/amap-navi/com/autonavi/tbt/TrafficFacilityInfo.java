/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.autonavi.tbt;

/** Traffic facility detail the stand-in navigator never produces; only its type is named by listeners. */
public class TrafficFacilityInfo {
}

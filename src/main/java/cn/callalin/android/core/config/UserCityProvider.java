/*
 * Supplies the user's chosen city; remote config cache keys include it when it is non-empty.
 */
package cn.callalin.android.core.config;

public interface UserCityProvider {

    String getUserCity();
}

/*
 * Contract for supplying extra tags added on primary registration.
 */
package cn.callalin.android.push;

import java.util.List;

public interface TagProvider {

    List<String> getTags();

}

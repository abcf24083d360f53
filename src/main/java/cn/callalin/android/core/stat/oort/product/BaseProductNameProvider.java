/*
 * Supplies the product name for stats by reading the string resource with id name "product" and
 * turning its text into pinyin letters.
 */
package cn.callalin.android.core.stat.oort.product;

import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

public abstract class BaseProductNameProvider implements ProductNameProvider {
    @Override
    public String getProductName() {
        return StringUtils.getPinyinLetters(StringUtils.getStringById(ResourceIdUtils.getStringId("product")));
    }
}

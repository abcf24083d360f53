/*
 * Holds the single process-wide OortLogger. init creates it once, and getInstance only reads it
 * and never creates one.
 */
package cn.callalin.android.core.stat.oort;

import cn.callalin.android.core.stat.oort.product.ProductNameProvider;
import cn.callalin.android.core.utils.StringUtils;

public class OortManager {

    private static OortLogger instance;

    /**
     * 初始化接口，必须在使用前进行调用。
     *
     * @param provider 产品名称的提供者
     * @return 如需直接使用，可以从此处直接获取
     */
    public static synchronized OortLogger init(ProductNameProvider provider) {
        // Later init calls ignore their provider and return the first logger.
        if (instance != null) {
            return instance;
        } else {
            // A provider with an empty product name is rejected before any logger, dispatcher or
            // upload task is created.
            if (StringUtils.isEmpty(provider.getProductName())) {
                throw new IllegalArgumentException("profile name should not be null");
            }
            instance = new OortLogger(provider);
            return instance;
        }
    }

    public static synchronized OortLogger getInstance() {
        return instance;
    }

}

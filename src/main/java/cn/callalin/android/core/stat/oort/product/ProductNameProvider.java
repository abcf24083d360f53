/*
 * Contract for one method that returns a product name.
 */
package cn.callalin.android.core.stat.oort.product;

/**
 * 产品类型提供者
 */
public interface ProductNameProvider {

    String getProductName();
}

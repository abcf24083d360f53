/*
 * Immutable event holding one int catalog value, fixed in the constructor and read through
 * getCatalog.
 */
package cn.callalin.android.voyager.lib.framework.event;

public final class CatalogSelectEvent {

    public CatalogSelectEvent(int catalog) {
        this.catalog = catalog;
    }

    public final int getCatalog() {
        return this.catalog;
    }

    private final int catalog;

}

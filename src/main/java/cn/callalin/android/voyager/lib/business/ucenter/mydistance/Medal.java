package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import java.io.Serializable;
import java.util.List;

/**
 * The medals of the mileage page: how many, the first few icons, and the page the medal row opens.
 */
public class Medal implements Serializable {
    private int total;
    private String navProtocol;
    private List<Item> itemList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getNavProtocol() {
        return navProtocol;
    }

    public void setNavProtocol(String navProtocol) {
        this.navProtocol = navProtocol;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public static class Item implements Serializable {
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}

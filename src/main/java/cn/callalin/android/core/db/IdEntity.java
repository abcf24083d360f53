package cn.callalin.android.core.db;

import java.io.Serializable;

/**
 * Base of every stored entity: the row id, column _id, which Db.insert sets.
 */
public class IdEntity implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

package cn.callalin.android.core.config.db;

import cn.callalin.android.core.db.IdEntity;

/** How often one remote-config key was read since the counts were last uploaded. */
public class RemoteConfigEntity extends IdEntity {

    private String remoteKey;
    private int remoteKeyCount;

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    public int getRemoteKeyCount() {
        return remoteKeyCount;
    }

    public void setRemoteKeyCount(int remoteKeyCount) {
        this.remoteKeyCount = remoteKeyCount;
    }
}

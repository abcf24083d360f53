/*
 * Holds one phone call record: it copies its base fields from a PhoneCallRequest and adds outcome
 * fields, using -1 for not recorded. It is Serializable, so a record can be written out or passed
 * between components as one object.
 */
package cn.callalin.android.core.callphone;

import java.io.Serializable;

public class PhoneCallLog extends PhoneCallRequest implements Serializable {

    /**
     * Values for confirmed; a new record starts at CONFIRM_NOT_SET until setConfirmed is called.
     */
    public final static int CONFIRM_NOT_SET = -1;
    public final static int CONFIRM_YES = 1;
    public final static int CONFIRM_NO = 0;

    private int duration = -1;
    private int confirmed = CONFIRM_NOT_SET;
    private int appSwitchInterval = -1;

    private long callTimeFromLog = 0;

    public PhoneCallLog() {
        super();
    }

    /**
     * Copies the request's fields through the superclass and leaves the record unconfirmed,
     * whatever the request held.
     */
    public PhoneCallLog(PhoneCallRequest request) {
        super(request);
        this.confirmed = CONFIRM_NOT_SET;
    }

    public int getDuration() {
        return duration;
    }

    // The value is ignored; duration keeps its default.
    public void setDuration(int duration) {
    }

    public int getConfirmed() {
        return confirmed;
    }

    /**
     * Any int is stored; nothing checks it against the three CONFIRM constants.
     */
    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public int getAppSwitchInterval() {
        return appSwitchInterval;
    }

    /**
     * Negative input is dropped, so the field stays at -1 or its last non-negative value; for
     * example, 300 then -5 leaves 300.
     */
    public void setAppSwitchInterval(int appSwitchInterval) {
        if (appSwitchInterval >= 0) {
            this.appSwitchInterval = appSwitchInterval;
        }
    }

    public long getCallTimeFromLog() {
        return callTimeFromLog;
    }

    // The value is ignored; callTimeFromLog keeps its default.
    public void setCallTimeFromLog(long callTimeFromLog) {
    }
}

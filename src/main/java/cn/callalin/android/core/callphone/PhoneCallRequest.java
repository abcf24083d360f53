package cn.callalin.android.core.callphone;

import java.io.Serializable;

/** A phone call that a page asked for: the number, what led to it, and whether it was confirmed. */
public class PhoneCallRequest implements Serializable {

    private String phone;
    private String label;
    private String extra;
    private String title;
    private boolean needConfirm;
    private long callTime;

    public PhoneCallRequest() {
    }

    public PhoneCallRequest(String phone, String label, String extra, String title) {
        this.phone = phone;
        this.label = label;
        this.extra = extra;
        this.title = title;
    }

    public PhoneCallRequest(PhoneCallRequest request) {
        this(request.phone, request.label, request.extra, request.title);
        this.needConfirm = request.needConfirm;
        this.callTime = request.callTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }
}

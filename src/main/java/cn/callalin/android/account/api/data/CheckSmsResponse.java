package cn.callalin.android.account.api.data;

import java.io.Serializable;

/**
 * The answer to a request for an SMS code: the sms id to submit the code with, the seconds before
 * a resend, and, for an unverified check type, a code that the page fills in after a delay.
 */
public class CheckSmsResponse implements Serializable {
    private String smsId;
    private int restSeconds;
    private CheckType checkType;
    private String smsCode;
    private long delay;

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}

package cn.callalin.android.core.api.verify;

/** An SMS code that was sent: its id, and the seconds until another may be sent. */
public class SmsCheckInfo {

    private String smsId;
    private int restSeconds;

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
}

package cn.callalin.android.core.api.verify.geetest;

/** A Geetest challenge: the request id, and the challenge JSON (gt, challenge, success). */
public class GeetestCheckInfo {

    private String reqId;
    private String content;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

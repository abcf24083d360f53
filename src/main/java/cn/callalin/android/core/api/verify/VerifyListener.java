package cn.callalin.android.core.api.verify;

/** Told how a verification that a request waits on ended, with any data to retry with. */
public interface VerifyListener {
    void onVerifyResult(boolean result, Object data);
}

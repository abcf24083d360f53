/*
 * Callback told once a feedback submission has succeeded.
 */
package cn.callalin.android.feedback.lib.feedbackpost.listener;

public interface PostListener {

    public void onPostFinished();
}

/*
 * Carries the texts, button actions and countdown settings for ErrorDialogActivity as an immutable
 * Serializable value, so it can travel as an intent extra. Instances come only from the nested
 * builder. Its setters return the builder for chaining, and build copies the builder's current
 * state into final fields.
 */
package cn.callalin.android.core.api.verify;

import java.io.Serializable;

public class ErrorDialogParams implements Serializable {
    /**
     * String keys spelled the same as the fields below, one per field.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OK_BUTTON = "okButton";
    public static final String EXTRA_OK_ACTION = "okAction";
    public static final String EXTRA_CANCEL_BUTTON = "cancelButton";
    public static final String EXTRA_CANCEL_ACTION = "cancelAction";
    public static final String EXTRA_COUNT_DOWN = "countDown";
    public static final String EXTRA_COUNT_DOWN_ACTION = "countDownAction";

    public final String title;
    public final String message;
    public final String okButton;
    public final String okAction;
    public final String cancelButton;
    public final String cancelAction;
    /**
     * Countdown duration in milliseconds, passed as-is to the dialog's timer. A value of 0 or less
     * disables the countdown.
     */
    public final long countDown;
    public final String countDownAction;

    /**
     * Private, so the builder is the only way to create an instance. Later setter calls on the
     * builder do not change an instance already built.
     */
    private ErrorDialogParams(ErrorDialogParamsBuilder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.okButton = builder.okButton;
        this.okAction = builder.okAction;
        this.cancelButton = builder.cancelButton;
        this.cancelAction = builder.cancelAction;
        this.countDown = builder.countDown;
        this.countDownAction = builder.countDownAction;
    }

    /**
     * Unset strings stay null and countDown stays 0. The dialog treats these as hidden views and
     * no countdown.
     */
    public static final class ErrorDialogParamsBuilder {
        private String title;
        private String message;
        private String okButton;
        private String okAction;
        private String cancelButton;
        private String cancelAction;
        private long countDown;
        private String countDownAction;

        public ErrorDialogParamsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ErrorDialogParamsBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ErrorDialogParamsBuilder setOkButton(String okButton) {
            this.okButton = okButton;
            return this;
        }

        public ErrorDialogParamsBuilder setOkAction(String okAction) {
            this.okAction = okAction;
            return this;
        }

        public ErrorDialogParamsBuilder setCancelButton(String cancelButton) {
            this.cancelButton = cancelButton;
            return this;
        }

        public ErrorDialogParamsBuilder setCancelAction(String cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        public ErrorDialogParamsBuilder setCountDown(long countDown) {
            this.countDown = countDown;
            return this;
        }

        public ErrorDialogParamsBuilder setCountDownAction(String countDownAction) {
            this.countDownAction = countDownAction;
            return this;
        }

        /**
         * A builder can be reused. Each call takes a snapshot of its fields at that moment.
         */
        public ErrorDialogParams build() {
            return new ErrorDialogParams(this);
        }
    }
}

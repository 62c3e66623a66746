// A small replacement written for this app, standing in for a rate-this-app prompt library.
package lib.notice.prompt;

/** Told which button of the prompt was pressed. */
public interface ProgressListener {
    /** @param which a DialogInterface button constant, e.g. BUTTON_POSITIVE */
    void onAction(int which);
}

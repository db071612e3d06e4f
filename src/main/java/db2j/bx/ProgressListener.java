package db2j.bx;

/**
 * Listens to a long operation: its messages, its progress and how it ended.
 */
public interface ProgressListener {
    /**
     * A message from the operation: an exception, a localized text or another object.
     */
    public void onSendBackMessage(Object source, Object message);

    /**
     * percent runs from 0 to 100.
     */
    public void onProgress(Object source, double percent, Object data);

    public void onSuccess(Object source, Object data);

    public void onFailure(Object source, Object data);
}

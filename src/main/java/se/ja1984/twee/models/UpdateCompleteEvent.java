/*
 * Event reporting whether an update succeeded, with an optional message.
 */
package se.ja1984.twee.models;

public class UpdateCompleteEvent {
    public boolean Success;
    public String Message;

    public UpdateCompleteEvent(Boolean success, String message) {
        Success = success;
        Message = message;
    }

    /**
     * Leaves Message null.
     */
    public UpdateCompleteEvent(Boolean success) {
        Success = success;
    }
}

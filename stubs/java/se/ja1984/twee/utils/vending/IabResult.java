// Stand-in for the Play in-app billing client (no billing service is rebuilt here).
package se.ja1984.twee.utils.vending;

/**
 * The outcome of a billing operation: a response code (IabHelper.BILLING_RESPONSE_RESULT_OK is
 * success) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}

/*
 * Base for Trakt tasks that send data. The background step runs the doPrePostStuff hook and
 * reports success, and after execution the optional listener receives the response field together
 * with the success flag. Subclasses override the hooks and may set response.
 */
package se.ja1984.twee.trakt.tasks.post;

import android.support.v4.app.Fragment;

import retrofit.client.Response;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;

/**
 * Background tasks that sets stuff
 */
public class PostTask extends TraktTask {


    protected Response response;
    /**
     * Optional; when it is null, no callback is made.
     */
    protected PostListener pListener;

    /**
     * Receives response, which stays null unless a subclass sets it.
     */
    public interface PostListener {
        public void onComplete(Response response, boolean success);
    }

    /**
     * @param manager Trak Manager
     */
    public PostTask(TraktManager manager, Fragment fragment, PostListener pListener) {
        super(manager, fragment);
        this.pListener = pListener;

    }

    @Override
    protected boolean doTraktStuffInBackground() {
        doPrePostStuff();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if(pListener != null) {
            pListener.onComplete(response, success);
        }
    }

    /**
     * Empty by default; it runs in the background step just before that step returns true.
     */
    protected void doPrePostStuff() {

    }

    protected void doAfterPostStuff() {

    }
}

/*
 * Connects the views of a ConnectTraktCredentialsFragment to its fields. The constructor looks up
 * each required view by id inside the given root view and stores it on the fragment, and unbind
 * later clears those same six fields. The binder keeps its reference to the fragment only between
 * these two calls.
 */
package se.ja1984.twee.Activities.Setup.Trakt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class ConnectTraktCredentialsFragment_ViewBinding implements Unbinder {
    private ConnectTraktCredentialsFragment target;

    @UiThread
    public ConnectTraktCredentialsFragment_ViewBinding(ConnectTraktCredentialsFragment target, View source) {
        this.target = target;

        target.buttonConnect = Utils.findRequiredViewAsType(source, R.id.btnConnect, "field 'buttonConnect'", LinearLayout.class);
        target.buttonDisconnect = Utils.findRequiredViewAsType(source, R.id.btnDisconnect, "field 'buttonDisconnect'", LinearLayout.class);
        // usernameLabel and progressBar are fetched as plain View with no type check, unlike the
        // TextView and LinearLayout fields around them.
        target.usernameLabel = Utils.findRequiredView(source, R.id.textViewConnectTraktUsernameLabel, "field 'usernameLabel'");
        target.username = Utils.findRequiredViewAsType(source, R.id.textViewConnectTraktUsername, "field 'username'", TextView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progressBarConnectTrakt, "field 'progressBar'");
        target.status = Utils.findRequiredViewAsType(source, R.id.textViewConnectTraktStatus, "field 'status'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectTraktCredentialsFragment target = this.target;
        // A second unbind finds target already null and throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonConnect = null;
        target.buttonDisconnect = null;
        target.usernameLabel = null;
        target.username = null;
        target.progressBar = null;
        target.status = null;
    }
}

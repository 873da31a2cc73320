/*
 * Notifies a listener with the profile that became the default.
 */
package se.ja1984.twee.Activities.Interfaces;

import se.ja1984.twee.models.Profile;

public interface ProfileCallbacks {
    public void DefaultProfileChanged(Profile profile);
}

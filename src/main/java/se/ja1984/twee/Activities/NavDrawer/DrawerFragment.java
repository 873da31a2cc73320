/*
 * Declares a support-library fragment with no members or behaviour of its own.
 */
package se.ja1984.twee.Activities.NavDrawer;

import android.support.v4.app.Fragment;

public class DrawerFragment extends Fragment {

}

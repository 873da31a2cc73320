/*
 * Inflates each layout and menu file found in the app's own src/main/res folders under LightTheme.
 * A resource that cannot be built throws and fails the test. own() turns those file names into
 * resource ids, so resources from libraries in R are not checked. A second check confirms that the
 * filter menu item uses the support SearchView.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Wrapping the application in LightTheme lets theme attributes in the layouts resolve.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.LightTheme);

    /** Ids of the app's own resources of one type (R also holds the libraries' ones). */
    private int[] own(String type) {
        // The path is relative to the working directory. If the folder is not found there, list()
        // returns null and the next line throws.
        String[] files = new File("src/main/res/" + type).list();
        int[] ids = new int[files.length];
        for (int i = 0; i < files.length; i++)
            ids[i] = context.getResources().getIdentifier(files[i].replace(".xml", ""), type, context.getPackageName());
        return ids;
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // A parent is passed with attachToRoot false, so layout params are resolved without adding
        // the view to it.
        for (int id : own("layout"))
            assertNotNull(inflater.inflate(id, parent, false));
    }

    @Test
    public void everyMenuInflates() {
        for (int id : own("menu"))
            new SupportMenuInflater(context).inflate(id, new MenuBuilder(context));
        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.menu_filter, menu);
        // TimelineTest's search() casts this action view to the support SearchView.
        assertTrue(menu.findItem(R.id.menu_filter).getActionView()
                instanceof android.support.v7.widget.SearchView);
    }
}

package se.ja1984.twee.Activities.Setup.Trakt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import se.ja1984.twee.R;

@RunWith(RobolectricTestRunner.class)
public class TraktAuthActivityTest {

    @Test
    public void callbackWithTheRightStateReturnsTheCode() {
        ShadowActivity result = signIn(true);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("abc", result.getResultIntent().getStringExtra("auth-code"));
    }

    @Test
    public void callbackWithAnotherStateReturnsNoCode() {
        ShadowActivity result = signIn(false);
        // A result intent is still set in this case, just without the code.
        assertNull(result.getResultIntent().getStringExtra("auth-code"));
    }

    private ShadowActivity signIn(boolean sameState) {
        ActivityController<TraktAuthActivity> controller = Robolectric.buildActivity(TraktAuthActivity.class);
        // The theme is set on the unstarted activity, so the views built during setup() use
        // BaseTheme.
        controller.get().setTheme(R.style.BaseTheme);
        TraktAuthActivity activity = controller.setup().get();
        // The WebView is taken as the only view placed in the content frame, at child index 0.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://trakt.tv/oauth/authorize"));
        // "other" stands for any state that differs from the one the activity sent.
        String state = sameState ? Uri.parse(url).getQueryParameter("state") : "other";

        // A true return means the WebView does not load the callback URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "twee://callback?code=abc&state=" + state));
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }
}

/*
 * Sets up the application when the process starts. onCreate first copies user settings into static
 * fields of Utils and then creates the TraktManager. The settings come from two places: most from
 * the default preferences, and profile and account values from a private file named "Twee". The
 * class extends MultiDexApplication so the app can use more than one dex file.
 */
package se.ja1984.twee;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.utils.Utils;

public class TweeApplication extends MultiDexApplication {

    public final static String CONTENT_AUTHORITY = "se.ja1984.twee.provider";

    public TweeApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded before TraktManager.create, so the Utils settings are already set
        // when it runs.
        initSharedPreferences();
        TraktManager.create(this);
    }

    private void initSharedPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Utils.ignoreTheWhenOrder = sharedPrefs.getBoolean("pref_ignorethe", true);
        Utils.useLocalizedTimezone = sharedPrefs.getBoolean("pref_localizedtime", false);
        // List preferences are stored as strings and parsed here. A stored value that is not a
        // number makes parseInt throw and stops onCreate.
        Utils.offsetDays = Integer.parseInt(sharedPrefs.getString("pref_offset", "0"));
        Utils.displaySpecialEpisodes = sharedPrefs.getBoolean("pref_showspecials", false);
        Utils.displayEpisodesWithNoDates = sharedPrefs.getBoolean("pref_shownodates", false);
        Utils.dimProgressBar = sharedPrefs.getBoolean("pref_dimprogress", false);
        Utils.displayAds = sharedPrefs.getBoolean("pref_displayads", true);
        Utils.dateDisplay = Integer.parseInt(sharedPrefs.getString("pref_datedisplay", "0"));
        // Both progress colours default to 0 when no colour has been stored.
        Utils.completeProgressColor = sharedPrefs.getInt("pref_progressbar_done", 0);
        Utils.progressColor = sharedPrefs.getInt("pref_progressbar", 0);
        Utils.navigationDrawerToUse = Integer.parseInt(sharedPrefs.getString("pref_drawer", "0"));
        Utils.preferedShowLanguage = sharedPrefs.getString("pref_showlanguage", "en");
        Utils.downloadHeaderImage = sharedPrefs.getBoolean("pref_downloadheader", true);
        Utils.numberOfColumns = Integer.parseInt(sharedPrefs.getString("pref_columns", "1"));
        Utils.PreferedSortOrder = Integer.parseInt(sharedPrefs.getString("pref_sortorder", "0"));
        Utils.ShowShows = Integer.parseInt(sharedPrefs.getString("pref_showshows", "0"));
        Utils.useOriginalAirDates = sharedPrefs.getBoolean("pref_originaldates", false);
        Utils.pullAction = Integer.parseInt(sharedPrefs.getString("pref_pullaction", "-1"));
        Utils.disableOldEpisodesCheck = sharedPrefs.getBoolean("pref_disableoldepisodescheck", false);
        Utils.defaultHome = Integer.parseInt(sharedPrefs.getString("pref_default_home", "0"));
        Utils.defaultShowDetailsView = Integer.parseInt(sharedPrefs.getString("pref_default_showdetails", "0"));
        Utils.displayUnwatchedBadge = sharedPrefs.getBoolean("pref_displayunwatchedbadge", false);
        Utils.unArchiveShowsWithAirDate = sharedPrefs.getBoolean("pref_unarchiveshows", true);
        // These two are always false, whatever is stored.
        Utils.translucentStatusbar = false;
        Utils.translucentNavbar = false;
        Utils.usePosterView = sharedPrefs.getBoolean("usePosterView", false);
        Utils.showNextUnwatched = sharedPrefs.getBoolean("pref_shownextunwatched", true);
        Utils.displayDateTime = sharedPrefs.getBoolean("pref_displaydatetime", true);
        Utils.useCustomDateTimePattern = sharedPrefs.getBoolean("pref_usecustompattern", false);
        Utils.hideTweezineBadge = sharedPrefs.getBoolean("pref_hidenewzinesbadge", false);
        Utils.customDateTimePattern = sharedPrefs.getString("pref_custompattern", "YYYY-MM-DD");
        Utils.tintOverviewDetails = sharedPrefs.getBoolean("pref_tintdetails", true);
        Utils.enableAds = sharedPrefs.getBoolean("pref_enableads", true);
        // A stored "0" (also the default) selects the normal separator layout; any other value
        // selects the small one.
        Utils.backlogImageSize = sharedPrefs.getString("pref_backlogimagesize", "0").equals("0")? R.layout.listitem_unwatched_separator:R.layout.listitem_unwatched_separator_small;
        // The default number format comes from a string resource, so it is only known once
        // resources are available.
        Utils.numberFormat = sharedPrefs.getString("pref_numberformat",getString(R.string.numberformat_option1_value));
        sharedPrefs.getString("pref_theme_new", "0");
        Utils.numberOfSinzes = sharedPrefs.getInt("pref_zines_count",0);
        Utils.isFirstTimeZine = sharedPrefs.getBoolean("isFirstTimeZine",true);

        // "0" picks LightTheme; any other stored value picks DarkTheme.
        Utils.selectedTheme = sharedPrefs.getString("pref_theme_new", "0").equals("0") ? R.style.LightTheme : R.style.DarkTheme;
        Utils.traktEnabled = sharedPrefs.getBoolean("pref_enabletrakt", false);

        // Profile and account values are read from a private file named "Twee", separate from the
        // default preferences above.
        SharedPreferences otherSharedPrefs = getSharedPreferences("Twee", Context.MODE_PRIVATE);

        Utils.selectedProfile = otherSharedPrefs.getInt("Profile", 1);
        Utils.selectedProfileName = otherSharedPrefs.getString("UserName", "");
        Utils.profileImage = otherSharedPrefs.getString("ProfileImage", "");
        Utils.googlePlusId = otherSharedPrefs.getString("GooglePlusId", "");
        Utils.isPro = otherSharedPrefs.getBoolean("isPro", false);
        Utils.isFirstTime = otherSharedPrefs.getBoolean("isFirstTime", true);
        Utils.collapsePinned = otherSharedPrefs.getBoolean("collapsePinned", false);

        // Looks up the platform's navigation_bar_height dimen by name in the android package and
        // stores its size in pixels. If the platform lacks it, getIdentifier returns 0 and the
        // size lookup throws Resources.NotFoundException.
        Utils.navBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        // The flag is the negation of StringIsNullOrEmpty applied to the stored Trakt user name,
        // which reads as an empty string when none has been stored.
        Utils.signedInToTrakt = !Utils.StringIsNullOrEmpty(sharedPrefs.getString(Utils.getTraktUserNameKey(),""));
    }

}

/*
 * Process-wide helpers: public static fields hold settings read by other code, and small stateless
 * methods cover display-unit conversion, network and package checks, string tests and MD5 hex
 * hashing. Preference keys for trakt, the filter and credentials are built from selectedProfile,
 * so that field must hold the current profile before any key builder or the filter getter and
 * setter is called. The filter value and the collapsePinned state live in the private
 * SharedPreferences file named "Twee". A streaming app's package name comes from getAppPackage and
 * can then be tested with isPackageInstalled.
 */
package se.ja1984.twee.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import se.ja1984.twee.R;

public class Utils {

	public static Boolean displayDateTime;
	public static int selectedTheme;
	public static int activeTheme;
	public static Boolean displayUnwatchedBadge;
	public static int dateDisplay;
	public static boolean disableOldEpisodesCheck;
	public static Boolean displayEpisodesWithNoDates;
	public static Boolean signedInToTrakt;
	public static String profileImage;
	public static Boolean useLocalizedTimezone;
	public static String numberFormat;
	public static Boolean isPro;
	public static Boolean useOriginalAirDates;
	public static boolean traktEnabled;
	public static String preferedShowLanguage;
	public static Boolean downloadHeaderImage;
	public static int selectedProfile;
	public static String selectedProfileName;
	public static String customDateTimePattern;
	public static Boolean useCustomDateTimePattern;
	public static Boolean displaySpecialEpisodes;
	public static int progressColor;
	public static int completeProgressColor;
	public static boolean showNextUnwatched;
	public static boolean dimProgressBar;
	public static boolean translucentStatusbar;
	public static boolean hideTweezineBadge;
	public static Boolean ignoreTheWhenOrder;
	public static boolean tintOverviewDetails;
	public static boolean translucentNavbar;
	public static int navBarHeight;
	public static Boolean unArchiveShowsWithAirDate;
	public static Boolean collapsePinned;
	public static int defaultHome;
    public static int defaultShowDetailsView;
    public static int backlogImageSize;
	public static int numberOfColumns;
	public static int navigationDrawerToUse;
	public static int homeScrollPosition;
	public static int PreferedSortOrder;
	public static int ShowShows;
	public static int numberOfSinzes;
	public static int offsetDays;
	public static boolean displayAds;
	public static boolean isFirstTime;
	public static boolean isFirstTimeZine;
	public static boolean enableAds;
	public static int totalZines;
    public static boolean usePosterView;
	public static int pullAction;
	public static String googlePlusId;
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private Utils()
	{

	}

    /**
     * Returns null for any short name that is not a key of availableApps, e.g. "netflix" gives
     * "com.netflix.mediaclient".
     */
    public static String getAppPackage(String app)
    {
        return availableApps.get(app);
    }
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageGids throws NameNotFoundException when no package of that name is
            // installed, so reaching the return means it exists.
            packageManager.getPackageGids(packagename);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


	/**
	 * LightTheme maps to PopupLight, and every other value maps to PopupDark, including 0 when the
	 * field was never set.
	 */
	public static int selectedTheme()
	{

		return selectedTheme == R.style.LightTheme ? R.style.PopupLight : R.style.PopupDark;
	}
	public static String getTextColor()
	{
		return selectedTheme == R.style.LightTheme ? "#2196f3" :"#ffffff";
	}
	public static class PullAction
	{
		public static final int REFRESH = 0;
		public static final int DOWNLOADINFORMATION = 1;
		public static final int SYNCTRAKT = 2;
		public static final int DONOTHING = 3;
	}
	public static int GetSDK()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getTweeCloudCredentialsUserName()
	{
		// With selectedProfile 2 this yields "tc.2.UserNameInput", so each profile gets its own
		// key.
		return String.format("tc.%s.UserNameInput", selectedProfile);
	}

	public static String getTweeCloudCredentialsKey()
	{
		return String.format("tc.%s.UserName", selectedProfile);
	}

	private static String getCurrentUserFilterPreferenceKey()
	{
		return String.format("filter.%s.key", selectedProfile);
	}

	/**
	 * Returns the empty string when context is null or when nothing is stored yet for this
	 * profile.
	 */
	public static String getCurrentUserFilterPreference(Context context)
	{
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences("Twee",
				Context.MODE_PRIVATE);
		return prefs.getString(getCurrentUserFilterPreferenceKey(), "");
	}

	public static void setCurrentUserFilterPreference(Context context, String filter)
	{
		SharedPreferences prefs = context.getSharedPreferences("Twee",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getCurrentUserFilterPreferenceKey(), filter);
		// commit writes synchronously, unlike the apply used in setCollapsePinnedState.
		editor.commit();
	}


	public static String getTraktUserNameKey()
	{
		return String.format("trakt.%s.UserName", selectedProfile);
	}

	public static String getTraktAccessTokenKey()
	{
		return String.format("trakt.%s.AccessToken", selectedProfile);
	}

	/**
	 * Returns the preference key under which the refresh token is stored, not the token itself.
	 */
	public static String getTraktRefreshToken()
	{
		return String.format("trakt.%s.RefreshToken", selectedProfile);
	}

	public static String getLastRefresh()
	{
		return String.format("trakt.%s.LastRefresh", selectedProfile);
	}

	public static void setCollapsePinnedState(Context context, Boolean state)
	{
		SharedPreferences prefs = context.getSharedPreferences("Twee",
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean("collapsePinned",state).apply();
		// Also updates the in-memory copy, so readers of collapsePinned see the new state before
		// the asynchronous apply finishes.
		collapsePinned = state;
	}
	@SafeVarargs
	public static <T> AsyncTask executeInOrder(AsyncTask<T, ?, ?> asyncTask, T... params) {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order instead of in parallel on
		// the thread pool.
		return asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case counts as not
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}
	public static boolean showHasTvdbId(BaseShow sh)
	{
		// sh and sh.show must be non-null; only a missing ids object is handled.
		if(sh.show.ids == null)
		{
			return false;
		}
		return sh.show.ids.tvdb == null ? false : true;
	}

	public static String generalNotificationChannel = "general_channel";
	/**
	 * Double-brace initialization: an anonymous HashMap subclass fills in the entries from its
	 * instance initializer. HBO has two candidate packages, under hbo1 and hbo2.
	 */
	private static Map<String, String> availableApps = new HashMap<String, String>() {{
		put("cw", "com.cw.fullepisodes.android");
		put("history", "com.shawmedia.history");
		put("netflix", "com.netflix.mediaclient");
		put("amazon", "com.amazon.avod.thirdpartyclient");
		put("viaplay", "com.viaplay.android");
		put("hbo1", "com.hbo.android.app");
		put("hbo2", "com.HBO");
		put("svt", "se.svt.android.svtplay");
		put("tv4", "se.tv4.tv4playtab");
		put("itv", "air.ITVMobilePlayer");
	}};


	/**
	 * Concatenates the fixed first part with the second part returned by getSecret.
	 */
	public static String getKey()
	{
		return "YOUR_LICENSE_KEY_PART_1" + getSecret();
	}
	private static String getSecret()
	{

		StringBuffer buffer = new StringBuffer();
		buffer.append("YOUR_LICENSE_KEY_PART_2");
		return buffer.toString();
	}
	public static File getCacheStorage()
	{
		String path = Environment.getExternalStorageDirectory()
				.getPath();
		// Creating the File object does not create the directory on disk.
		return  new File(path, "/Twee/Cache");
	}
	public static Boolean isNumeric(String str)
	{
		try
		{
			// parseDouble trims whitespace and accepts forms such as "1e3", "NaN" and " 12 ". A
			// null argument throws NullPointerException, which is not caught here.
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}
	public static Boolean StringIsNullOrEmpty(String value) {
		// True for null or "", but false for whitespace-only strings such as " ".
		return value == null ? true :(value != null && value.isEmpty()) ? true : false;
	}

	public static Boolean StoreOnExternal()
	{
		// Only the mounted state counts, so read-only media returns false.
		if ( "mounted".equals( Environment.getExternalStorageState() ) ) {
			return true;
		}
		else {
			return false;
		}

	}

	public static int convertPixelsToDp(float px,Context context){
		// densityDpi / 160 is the scale factor. For example, 480 dpi gives 3.0, so 90 px becomes
		// 30 dp, and the int cast truncates toward zero.
		return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	public static boolean isTabletDevice(Context activityContext) {
		// screenLayout packs several bit fields; the mask isolates the size class, and both large
		// and xlarge count as tablets.
		return ((activityContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE) ||
				((activityContext.getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static void reportError(Exception ex) {
		ex.printStackTrace();
	}

	public static float dpToPx(float dp, Context context){
		// Inverse of pxToDp: at 320 dpi the factor is 2.0, so 16 dp gives 32 px.
		return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	public static float pxToDp(float px, Context context){
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	private static String hex(byte[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			// OR-ing with 0x100 forces three hex digits so that a leading zero survives, and
			// substring(1, 3) drops the leading 1. For byte 0x0A this gives "10a" and then "0a".
			// For byte -1 the mask gives 0xFF, which becomes "1ff" and then "ff".
			sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
					1, 3));
		}
		return sb.toString();
	}

	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Text is encoded as CP1252 before hashing, so characters that charset cannot map
			// become '?'. The method returns null if MD5 or CP1252 is unavailable.
			return hex(md.digest(message.getBytes("CP1252")));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}
	/**
	 * ARGB color values with full alpha in the top byte.
	 */
	public static int getDefaultProgressBarColor() { return 0xFF2D2D2D;}
	public static int getDefaultCompletedProgressBarColor() {return 0xFFFFB600;}
}

/*
 * Builds the app's settings screen from an XML preference resource and keeps a set of static
 * display and update flags on Utils in step with it. onCreate fills in status summaries (last
 * update, last background sync, signed-in user, logged request count) and enables or removes
 * entries by pro and Trakt status; onResume refreshes the sign-in state. onPreferenceTreeClick
 * runs one-off actions such as links, manual updates and a chained Trakt fetch, and styles nested
 * screens. onSharedPreferenceChanged, registered only between onResume and onPause, copies each
 * changed value into Utils, marks list fragments as stale and reschedules background work.
 */
package se.ja1984.twee.Activities.Settings;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.Backlog.BacklogFragment;
import se.ja1984.twee.Activities.Faq.FaqActivity;
import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.AlarmService;
import se.ja1984.twee.Activities.Setup.Trakt.TraktAuth;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.Activities.Views.FriendlyEditTextPreference;
import se.ja1984.twee.LoggedTraktRequestsService;
import se.ja1984.twee.R;
import se.ja1984.twee.SyncWithTraktService;
import se.ja1984.twee.UpdateShowsJob;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.models.LoggedTraktRequest;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.get.AllShowsTask;
import se.ja1984.twee.trakt.tasks.get.UpdateAllShowsTask;
import se.ja1984.twee.trakt.tasks.post.UpdateShowsTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.Utils;

/**
 * Listens to its own shared preferences so that each stored change is mirrored into static Utils
 * fields and the schedulers right away, not only on the next start.
 */
public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Activity captured in onCreate; later used by click handlers, dialog buttons and the Trakt
	 * listener callback to start services and read resources.
	 */
	private Context _context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_context = getActivity();

		// Every findPreference call below depends on this hierarchy being loaded first.
		addPreferencesFromResource(R.xml.preference);

		// Without pro, the translucent navigation entry stays visible but cannot be changed.
		if (!Utils.isPro) {
			Preference translucentNav = findPreference("pref_translucentnav");
			if (translucentNav != null)
				translucentNav.setEnabled(false);
		}

		// The entry is disabled by default and enabled only when the database holds at least one
		// logged request; tapping it then starts LoggedTraktRequestsService.
		Preference requests = findPreference("pref_loggedtraktrequests");
		requests.setEnabled(false);

		if (requests != null) {
			ArrayList<LoggedTraktRequest> r = DatabaseHandler.getInstance(
					_context).GetLoggedTraktRequests();

			// The count fills the resource's format argument, so zero logged requests still shows
			// a summary, just with 0.
			requests.setSummary(String.format(getResources().getString(
					R.string.trakt_loggedrequests), r.size()));

			if (r.size() > 0) {
				requests.setEnabled(true);
			}
		}

		// With Trakt off, the whole Trakt sub-screen is removed from the "wrapper" screen rather
		// than merely disabled.
		if (!Utils.traktEnabled) {

			PreferenceScreen p = (PreferenceScreen) findPreference("wrapper");
			if (p != null) {
				PreferenceScreen traktPrefs = (PreferenceScreen) findPreference("trakt_prefs");
				if (traktPrefs != null)
					p.removePreference(traktPrefs);
			}
		}

		Preference lastUpdate = findPreference("pref_lastupdate");

		if (lastUpdate != null) {
			// These timestamps come from the private "Twee" preferences file, not from the default
			// preferences the change listener watches.
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"Twee", Context.MODE_PRIVATE);

			String lastDateTime = prefs.getString("LastSuccessfullUpdate",
					"No updates run");

			lastUpdate.setSummary(lastDateTime);

		}

		Preference lastSync = findPreference("pref_lastsync");

		if (lastSync != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"Twee", Context.MODE_PRIVATE);

			// Stored as epoch milliseconds; 0 is the marker for "never synced", so DateTime is
			// built but only shown for a non-zero value.
			Long lastTime = prefs.getLong("traktsync_last_update", 0L);

			DateTime dateTime = new DateTime(lastTime);

			lastSync.setSummary(lastTime == 0L ? "No background sync yet"
					: dateTime.toLocalDateTime().toString());

		}

		Preference loggedInUser = findPreference("pref_loggedinuser");

		if (loggedInUser != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			// An empty user name means signed out: the summary says so and both manual Trakt
			// updates are disabled.
			String userName = prefs.getString(Utils.getTraktUserNameKey(), "");

			loggedInUser
					.setSummary(Utils.StringIsNullOrEmpty(userName) ? "You are not logged in"
							: String.format(
									getResources().getString(
											R.string.pref_trakt_loggedin_as),
									userName));

			Preference manUpdate = findPreference("pref_manualupdate_trakt");
			Preference manUpdateAll = findPreference("pref_manualupdateall_trakt");

			if (manUpdate != null) {
				manUpdate.setEnabled(!Utils.StringIsNullOrEmpty(userName));
			}
			if (manUpdateAll != null) {
				manUpdateAll.setEnabled(!Utils.StringIsNullOrEmpty(userName));
			}
		}

	}

	/**
	 * Adds a toolbar with the screen title and a back button to the dialog that shows a nested
	 * PreferenceScreen; any exception, for instance a layout of an unexpected type, is caught and
	 * the screen stays as it was.
	 */
	public void setUpNestedScreen(final PreferenceScreen preferenceScreen) {
		try {

			final Dialog dialog = preferenceScreen
					.getDialog();

			final Toolbar bar;
			// Before Ice Cream Sandwich, the list is the first child of the content frame, so the
			// frame is rebuilt with the toolbar laid over the list.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ViewGroup root = (ViewGroup) dialog
						.findViewById(android.R.id.content);
				ListView content = (ListView) root.getChildAt(0);

				root.removeAllViews();

				AppBarLayout head = (AppBarLayout) LayoutInflater.from(
						getActivity()).inflate(R.layout.settings_toolbar, root,
						false);

				bar = (Toolbar) head.findViewById(R.id.toolbar);

				// Push the list below the toolbar overlay
				int height;
				TypedValue tv = new TypedValue();
				// Example: an actionBarSize of 56dp on a density-2 display resolves to 112 px of
				// top padding; if the attribute is missing, the toolbar's current height is used,
				// which can be 0 before layout.
				if (getActivity().getTheme().resolveAttribute(
						R.attr.actionBarSize, tv, true)) {
					height = TypedValue.complexToDimensionPixelSize(tv.data,
							getResources().getDisplayMetrics());
				} else {
					height = bar.getHeight();
				}
				content.setPadding(0, height, 0, 0);

				// The list is added before the header so the header, as the later child, is drawn
				// on top of the padded list.
				root.addView(content);
				root.addView(head);
			} else {
				// On newer versions the list's parent is a vertical LinearLayout, so inserting the
				// header at index 0 places it above the list without padding.
				LinearLayout root = (LinearLayout) dialog
						.findViewById(android.R.id.list).getParent();
				AppBarLayout head = (AppBarLayout) LayoutInflater.from(
						getActivity()).inflate(R.layout.settings_toolbar, root,
						false);
				bar = (Toolbar) head.findViewById(R.id.toolbar);
				root.addView(head, 0);
			}

			bar.setTitle(preferenceScreen.getTitle());

			bar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The navigation icon only closes this nested dialog, going back to the parent
					// screen.
					dialog.dismiss();
				}
			});

		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so changes made while the fragment is
		// paused are not mirrored into Utils.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Re-reads the sign-in state because signing in happens in TraktAuth, another activity,
		// and the user returns here afterwards.
		Preference loggedInUser = findPreference("pref_loggedinuser");
		if (loggedInUser != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			String userName = prefs.getString(Utils.getTraktUserNameKey(), "");

			loggedInUser
					.setSummary(Utils.StringIsNullOrEmpty(userName) ? "You are not logged in"
							: String.format(
									getResources().getString(
											R.string.pref_trakt_loggedin_as),
									userName));

			Preference manUpdate = findPreference("pref_manualupdate_trakt");
			Preference manUpdateAll = findPreference("pref_manualupdateall_trakt");

			Preference synTrakt = findPreference("pref_synctrakt");
			if (synTrakt != null) {

				// The sync entry can be switched only while signed in, like the manual syncs below.
				synTrakt.setEnabled(!Utils.StringIsNullOrEmpty(userName));
			}

			if (manUpdate != null) {
				manUpdate.setEnabled(!Utils.StringIsNullOrEmpty(userName));
			}
			if (manUpdateAll != null) {
				manUpdateAll.setEnabled(!Utils.StringIsNullOrEmpty(userName));
			}
		}

	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Several keys can match in turn, but each key is compared once; afterwards the base class
	 * handles the click and nested screens get a toolbar.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			final Preference preference) {

		if (preference.getKey() != null) {
			if (preference.getKey().equals("pref_localizedtime")) {
				// The flag is flipped per click instead of read from storage, so it stays correct
				// only while it starts out equal to the stored checkbox value.
				Utils.useLocalizedTimezone = !Utils.useLocalizedTimezone;
			}

			if (preference.getKey().equals("pref_rateme")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the store listing for the app's own package.
				intent.setData(Uri.parse("market://details?id="
						+ "se.ja1984.twee"));
				startActivity(intent);
			}
			if (preference.getKey().equals("pref_pp")) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://tv-tracker.example/privacy-policy"));
				startActivity(intent);
			}
			if (preference.getKey().equals("pref_faq")) {

				startActivity(new Intent(getActivity(), FaqActivity.class));
			}

			if (preference.getKey().equals("pref_loggedtraktrequests")) {
				_context.startService(new Intent(_context,
						LoggedTraktRequestsService.class));
			}

			if (preference.getKey().equals("pref_sharetwee")) {
				Intent sendIntent = new Intent();

				sendIntent.setAction(Intent.ACTION_SEND);

				sendIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				sendIntent
						.putExtra(
								Intent.EXTRA_SUBJECT,
								"Twee - And aweomse app to help you keep track of your shows! (for android)");

				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Download - https://play.google.com/store/apps/details?id=se.ja1984.twee");

				sendIntent.setType("text/plain");

				startActivity(Intent.createChooser(sendIntent,
						String.format("Recommend Twee")));
			}

			if (preference.getKey().equals("pref_googlep")) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://plus.google.com/communities/000000000000000000000")));
			}
			if (preference.getKey().equals("pref_suggestions")) {

				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

				builder.setToolbarColor(_context.getResources().getColor(
						R.color.twee_orange_light));

				builder.build()
						.launchUrl(
								getActivity(),
								Uri.parse("https://feedback.userreport.com/00000000-0000-0000-0000-000000000000/"));

			}

			if (preference.getKey().equals("pref_loggedinuser")) {
				startActivity(new Intent(getActivity(), TraktAuth.class));
			}
			// "Override" is passed to the update services both here and from the confirmation
			// dialogs below.
			if (preference.getKey().equals("pref_manualupdate")) {
				Intent svc = new Intent(_context, UpdateShowsService.class);
				svc.putExtra("Override", true);
				_context.startService(svc);
			}

			if (preference.getKey().equals("pref_manualupdate_trakt")) {
				Intent svc = new Intent(_context, SyncWithTraktService.class);
				svc.putExtra("Override", true);
				_context.startService(svc);
			}

			// Chains three Trakt tasks through the shared queue: the full show list is fetched
			// first, and only when it arrives are the per-show update and the post update queued.
			if (preference.getKey().equals("pref_manualupdateall_trakt")) {

				final TraktManager tm = TraktManager.getInstance();

				tm.addToQueue(new AllShowsTask(tm,
						new TraktBackgroundFragment(),
						new AllShowsTask.ShowsListener() {
							@Override
							public void onShows(
									ArrayList<BaseShow> baseShows) {
								// The received list is copied before it is handed to the next
								// task.
								tm.addToQueue(new UpdateAllShowsTask(tm,
										new TraktBackgroundFragment(),
										new ArrayList<BaseShow>(baseShows),
										_context));
								tm.addToQueue(new UpdateShowsTask(tm,
										new TraktBackgroundFragment(),
										_context));
							}
						}, true, _context));

			}

		}

		// The base class runs first; setUpNestedScreen is called after it for a nested screen,
		// then false is returned.
		super.onPreferenceTreeClick(preferenceScreen, preference);

		if (preference instanceof PreferenceScreen) {

			setUpNestedScreen((PreferenceScreen) preference);
		}

		return false;
	}

	/**
	 * Runs for every changed key: backup is notified, the matching preference's value is copied
	 * into Utils, and flags are set so list fragments rebuild on their next display.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		final BackupManager bm = new BackupManager(getActivity());
		bm.dataChanged();

		// Null for keys not in this hierarchy, in which case both instanceof checks fail and only
		// the plain key comparisons below apply.
		Preference p = findPreference(key);

		// Any edit-text preference of this type sets the custom date pattern, whatever its key.
		if (p instanceof FriendlyEditTextPreference) {
			Utils.customDateTimePattern = ((FriendlyEditTextPreference) p).getText();
		}

		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			// The summary shows the chosen entry, and some keys below replace it with a formatted
			// resource string.
			p.setSummary(listPref.getEntry()); // set summary

			if (listPref.getKey().equals("pref_offset")) {
				p.setSummary(String
						.format(getResources().getString(
								R.string.settings_offset_summary),
								listPref.getEntry()));
			}
			if (listPref.getKey().equals("pref_showlanguage")) {
				p.setSummary(String.format(
						getResources().getString(
								R.string.settings_showlanguage_summary),
						listPref.getEntry()));
			}

			// showsHaveChanged and settingsHaveChanged are static flags the list fragments read to
			// know they must refresh.
			if (listPref.getKey().equals("pref_numberformat")) {
				Utils.numberFormat = listPref.getValue().toString();
				ShowListFragment.showsHaveChanged = true;
				ArchiveFragment.showsHaveChanged = true;
			}

			if (listPref.getKey().equals("pref_default_home")) {
				Utils.defaultHome = Integer.parseInt(listPref.getValue()
						.toString());
			}

			if (listPref.getKey().equals("pref_default_showdetails")) {
				Utils.defaultShowDetailsView = Integer.parseInt(listPref.getValue()
						.toString());
			}

			if (listPref.getKey().equals("pref_pullaction")) {
				Utils.pullAction = Integer.parseInt(listPref.getValue()
						.toString());
			}

			if (listPref.getKey().equals("pref_backgroundrepeat")) {
				p.setSummary(String
						.format(getResources().getString(
								R.string.settings_updaterepeate_summary),
								listPref.getEntry()));

				// From Lollipop on, background updates use JobScheduler with job id 1 and any
				// network; the preference holds minutes, so the default "1440" gives 1440 * 60 *
				// 1000 = 86,400,000 ms per period.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					long repeatMinutes = Long
							.parseLong(PreferenceManager
									.getDefaultSharedPreferences(_context)
									.getString("pref_backgroundrepeat", "1440"));
					JobScheduler jobScheduler = (JobScheduler) _context
							.getSystemService(Context.JOB_SCHEDULER_SERVICE);

					JobInfo jobInfo = new JobInfo.Builder(
							1, new ComponentName(
									_context, UpdateShowsJob.class))
							.setRequiredNetworkType(
									JobInfo.NETWORK_TYPE_ANY)
							.setPeriodic(repeatMinutes * 60 * 1000).build();

					// Scheduling again under id 1 replaces the earlier job, so changing the
					// interval leaves a single periodic job.
					jobScheduler.schedule(jobInfo);
				} else {

					// Older versions use AlarmService instead, with the repeat key, its default,
					// and the on/off key it is tied to.
					new AlarmService().setAlarm(_context,
							UpdateShowsService.class,
							"pref_backgroundrepeat", "1440",
							"pref_backgroundupdate", true,
							Keys.BACKGROUNDUPDATE_ID);
				}
			}

			if (listPref.getKey().equals("pref_columns")) {
				// A value that does not parse leaves the previous column count but still marks
				// both lists for a rebuild.
				try {
					Utils.numberOfColumns = Integer.parseInt(listPref.getValue());
				} catch (Exception ex) {

				}
				ShowListFragment.settingsHaveChanged = true;
				ArchiveFragment.settingsHaveChanged = true;
			}

			if (listPref.getKey().equals("pref_custompattern")) {
				p.setSummary(String
						.format(getResources().getString(
								R.string.settings_offset_summary),
								listPref.getEntry()));

			}

			// A changed day offset affects stored episode dates, so the user is offered an
			// immediate forced update; cancel does nothing.
			if (listPref.getKey().equals("pref_offset")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.dialog_update_shows_now)
						.setTitle(R.string.offset_changed)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Intent svc = new Intent(_context,
												UpdateShowsService.class);
										svc.putExtra("Override", true);
										_context.startService(svc);
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// User cancelled the dialog
									}
								});

				AlertDialog dialog = builder.create();
				dialog.show();

			}

			if (listPref.getKey().equals("pref_traktsyncrepeat")) {
				p.setSummary(String
						.format(getResources().getString(
								R.string.settings_traktsync_summary),
								listPref.getEntry()));

				// Rescheduled with the new interval; the "pref_synctrakt" key passed along links
				// the alarm to the sync switch.
				new AlarmService().setAlarm(_context,
						SyncWithTraktService.class,
						"pref_traktsyncrepeat", "30",
						"pref_synctrakt", true, Keys.TRAKTSYNC_ID);
			}

			if (listPref.getKey().equals("pref_showshows")) {
				try {
					Utils.ShowShows = Integer.parseInt(listPref.getValue());
				} catch (Exception ex) {

				}
				ShowListFragment.showsHaveChanged = true;
				ArchiveFragment.showsHaveChanged = true;
			}

			if (listPref.getKey().equals("pref_datedisplay")) {
				try {
					Utils.dateDisplay = Integer.parseInt(listPref.getValue());
				} catch (Exception ex) {

				}
				ShowListFragment.showsHaveChanged = true;
				ArchiveFragment.showsHaveChanged = true;
			}

			if (listPref.getKey().equals("pref_theme_new")) {

				// The value "0" selects the light theme; any other value selects the dark one.
				Utils.selectedTheme = listPref.getValue().equals("0") ? R.style.LightTheme
						: R.style.DarkTheme;
			}

			if (listPref.getKey().equals("pref_backlogimagesize")) {

				// The value "0" selects the larger separator layout; any other value selects the
				// small one.
				Utils.backlogImageSize = listPref.getValue().equals("0") ? R.layout.listitem_unwatched_separator
						: R.layout.listitem_unwatched_separator_small;

				BacklogFragment.settingsHaveChanged = true;

			}

			if (listPref.getKey().equals("pref_display_new")) {

				ShowListFragment.showsHaveChanged = true;
				ArchiveFragment.showsHaveChanged = true;

			}

		}

		// Changing localized time also prompts for an immediate forced update, after the click
		// handler has already flipped the flag.
		if (key.equals("pref_localizedtime")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.dialog_update_shows_now)
					.setTitle(R.string.offset_changed)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent svc = new Intent(_context,
											UpdateShowsService.class);
									svc.putExtra("Override", true);
									_context.startService(svc);
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

		if (key.equals("pref_shownextunwatched")) {
			// Like the other boolean settings below, the Utils flag is flipped on each change
			// rather than read, so it assumes one change event per toggle.
			Utils.showNextUnwatched = !Utils.showNextUnwatched;
			ShowListFragment.showsHaveChanged = true;
			ArchiveFragment.showsHaveChanged = true;
		}

		if (key.equals("pref_originaldates")) {
			Utils.useOriginalAirDates = !Utils.useOriginalAirDates;

			Log.d("TAG", "" + (Utils.useOriginalAirDates ? "true" : "false"));

		}

		if (key.equals("pref_showspecials")) {
			Utils.displaySpecialEpisodes = !Utils.displaySpecialEpisodes;
			ShowListFragment.showsHaveChanged = true;
			ArchiveFragment.showsHaveChanged = true;
		}

		if (key.equals("pref_disableoldepisodescheck")) {
			Utils.disableOldEpisodesCheck = !Utils.disableOldEpisodesCheck;

		}

		if (key.equals("pref_shownodates")) {
			Utils.displayEpisodesWithNoDates = !Utils.displayEpisodesWithNoDates;

		}
		if (key.equals("pref_tintdetails")) {
			Utils.tintOverviewDetails = !Utils.tintOverviewDetails;

		}

		if (key.equals("pref_displaydatetime")) {
			Utils.displayDateTime = !Utils.displayDateTime;

		}

		if (key.equals("pref_usecustompattern")) {
			Utils.useCustomDateTimePattern = !Utils.useCustomDateTimePattern;

		}

		if (key.equals("pref_enableads")) {
			Utils.enableAds = !Utils.enableAds;

		}

		// Read through findPreference and cast, so this key must be a ListPreference in the loaded
		// XML.
		if (key.equals("pref_sortorder")) {
			Preference sortOrderPref = findPreference("pref_sortorder");

			ListPreference listPref = (ListPreference) sortOrderPref;
			String entry = listPref.getValue();

			Utils.PreferedSortOrder = Integer.parseInt(entry);

			ShowListFragment.showsHaveChanged = true;
			ArchiveFragment.showsHaveChanged = true;
		}

		if (key.equals("pref_offset")) {
			Preference offsetPref = findPreference("pref_offset");

			ListPreference listPref = (ListPreference) offsetPref;
			String entry = listPref.getValue();

			// Stores the offset as whole days parsed from the list value.
			Utils.offsetDays = Integer.parseInt(entry);
		}

		// Toggling sync calls setAlarm again, which receives the switch key along with the
		// interval.
		if (key.equals("pref_synctrakt")) {

			new AlarmService().setAlarm(_context,
					SyncWithTraktService.class, "pref_traktsyncrepeat",
					"30", "pref_synctrakt", true, Keys.TRAKTSYNC_ID);

		}
		if (key.equals("pref_backgroundupdate")) {

			// Alarm handling runs on every version; the job cancel below uses the same id 1 set
			// when the repeat interval changes.
			new AlarmService().setAlarm(_context, UpdateShowsService.class,
					"pref_backgroundrepeat", "1440",
					"pref_backgroundupdate", true,
					Keys.BACKGROUNDUPDATE_ID);
			// Turning updates off also stops the update job scheduled by the repeat change.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !sharedPreferences.getBoolean("pref_backgroundupdate", true)) {
				((JobScheduler) _context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(1);
			}

		}
	}
}

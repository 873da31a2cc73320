/*
 * Shows a series opened through a view intent and lets the user store it locally with all its
 * episodes. onCreate reads preferences and binds views, then takes the series id from the intent
 * data and asks LoadShowTask for a preview, filling title, overview and fanart from the first
 * result. The add button and the accept menu item both start saveShowTask. On a worker thread it
 * fetches the series XML and builds a Series from its Series element, fetching a banner and,
 * optionally, a fanart bitmap. It then writes the show and its episodes through DatabaseHandler
 * while a progress dialog names each stage.
 */
package se.ja1984.twee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.AsyncTasks.LoadShowTask;
import se.ja1984.twee.Activities.BaseActivity;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

public class RecommendedActivity extends BaseActivity {
	/**
	 * Template whose %s is filled with the series id by String.format in saveShowTask; a language
	 * file name can be appended to it before formatting.
	 */
	static final String KEY_FULLURL = "http://www.thetvdb.com/data/series/%s/all/";
	static final String KEY_SMALLURL = "http://www.thetvdb.com/data/series/%s/";
	/**
	 * Set to the activity itself in the constructor, so the anonymous listener, the load callback
	 * and the inner task can all use it as their Context.
	 */
	Context context;
	ProgressDialog saveDialog;
	TextView title;
	TextView network;
	TextView status;
	TextView rating;
	TextView summary;
	TextView runtime;
	ImageView header;
	/**
	 * Read from pref_downloadheader in onCreate, default true; when false saveShowTask skips
	 * fetching the fanart header bitmap.
	 */
	boolean downloadHeader;
	ProgressBar progressBar;
	ScrollView scrollView;
	/**
	 * Filled only for ACTION_VIEW intents; otherwise it stays null and both save paths hand null
	 * to saveShowTask.
	 */
	String seriedId;
	Button btnAddShow;
	/**
	 * Language code from pref_showlanguage, default "en"; any other value selects the localized
	 * XML file in saveShowTask.
	 */
	String language;

	public RecommendedActivity() {
		context = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_recommended);

		getActionBar().setTitle(R.string.title_activity_recommended_title);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		language = sp.getString("pref_showlanguage", "en");
		downloadHeader = sp.getBoolean("pref_downloadheader", true);
        // Publishes the stored profile number, default 1, through the static Utils.selectedProfile
        // field.
        Utils.selectedProfile = getSharedPreferences("Twee", MODE_PRIVATE).getInt("Profile",1);

		header = (ImageView) findViewById(R.id.imgSeriesHeader);

		title = (TextView) findViewById(R.id.txtSeriesName);
		status = (TextView) findViewById(R.id.txtSeriesStatus);
		network = (TextView) findViewById(R.id.txtNetwork);
		rating = (TextView) findViewById(R.id.txtSeriesRating);
		runtime = (TextView) findViewById(R.id.txtRuntime);
		summary = (TextView) findViewById(R.id.txtSummary);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		btnAddShow = (Button) findViewById(R.id.btnAddShow);
		btnAddShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveShow(seriedId);

			}
		});

		Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// the series id is the last path segment of the data uri
			String url = intent.getData().toString();
			// For data ending in /series/12345, splitting on "/" leaves "12345" as the last
			// element, which becomes seriedId.
			String[] spl = url.split("/");
			seriedId = spl[spl.length - 1];
			downloadInformation(seriedId);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_recommendation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_accept:
			// Starts the same save as the add button; the selection is still passed on to the
			// superclass afterwards.
			saveShow(seriedId);
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveShow(String seriesId) {
		// A new task is built for each call, since an AsyncTask instance can run only once;
		// repeated taps start separate downloads.
		new saveShowTask().execute(seriesId);
	}

	private void downloadInformation(String seriesId) {
		LoadShowTask task = new LoadShowTask(context, new TaskCompleted<ArrayList<TraktSearchResult>>() {

			@Override
			public void onTaskComplete(ArrayList<TraktSearchResult> result) {
				// A null or empty result leaves the views untouched, so the progress bar is not
				// hidden.
				if (result == null || result.size() == 0)
					return;

				TraktSearchResult show = result.get(0);

				scrollView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				title.setText(show.title);
				summary.setText(show.overview);
				Picasso.with(context).load(show.images.fanart).into(header);
			}
		});
		task.execute(seriesId);

	}

	/**
	 * Downloads and stores one series whose id is the single parameter. The result is false when
	 * the XML text is null or empty or no DOM is built, and true once the show and its episodes
	 * have been written.
	 */
	public class saveShowTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			publishProgress(getString(R.string.message_download_information));
			String downloadUrl;
			// For language de and id 12345 the formatted request ends in all/de.xml; for en the
			// template is used as it is and ends in all/.
			if (!language.equals("en"))
				downloadUrl = KEY_FULLURL + language + ".xml";
			else
				downloadUrl = KEY_FULLURL;

			XMLParser parser = new XMLParser();
			ImageService imageService = new ImageService();
			DatabaseHandler db = DatabaseHandler.getInstance(context);

			String xml = parser.getXmlFromUrl(String.format(downloadUrl, params[0])); // getting
																				// XML

			if (xml != null && !xml.equals("")) {
				Document doc = parser.getDomElement(xml); // getting DOM
															// element

				if (doc != null && !doc.equals("")) {
					// Only the first Series element is read, while every Episode element in the
					// document becomes one Episode.
					NodeList showitems = doc.getElementsByTagName("Series");
					NodeList episodesItems = doc.getElementsByTagName("Episode");
					ArrayList<Episode> episodesList = new ArrayList<Episode>();


						Series show = new Series();

						Element e = (Element) showitems.item(0);
						show.setActors(parser.getValue(e, "Actors"));
						show.setAirs(parser.getValue(e, "Airs_DayOfWeek") + " " + parser.getValue(e, "Airs_Time"));
						show.setFirstAired(parser.getValue(e, "FirstAired"));
						show.setGenre(parser.getValue(e, "Genre"));
						show.setRuntime(parser.getValue(e, "Runtime"));
						show.setNetwork(parser.getValue(e, "Network"));
						show.setSeriesId(params[0]);
						publishProgress(getString(R.string.message_download_banner));

						String banner = parser.getValue(e, "banner");
						if (!banner.equals("")) {
							try {
								// A failure fetching the banner is only printed and the show is
								// still saved without it; the fanart below is handled the same
								// way.
								show.setImage(imageService.getBitmapFromURL(banner, show.getSeriesId(), context));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

						if (downloadHeader) {
							publishProgress(getString(R.string.message_download_header));

							String fanart = parser.getValue(e, "fanart");
							if (!fanart.equals("")) {

								try {
									// The _big suffix gives the header a name distinct from the
									// banner, which is passed the bare series id.
									show.setHeader(imageService.getBitmapFromURL(fanart, show.getSeriesId() + "_big", context));
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}

						publishProgress(getString(R.string.message_download_save_series));

						show.setImdbId(parser.getValue(e, "IMDB_ID"));
						show.setName(parser.getValue(e, "SeriesName"));
						show.setRating(parser.getValue(e, "Rating"));
						show.setStatus(parser.getValue(e, "Status"));
						show.setSummary(parser.getValue(e, "Overview"));
						show.setLastUpdated(parser.getValue(e, "lastupdated"));
                        show.setRuntime((parser.getValue(e, "Runtime")));
                        show.setAirtime("");
						// The show is added before any episode, and the episode list is built in
						// full and handed to AddEpisodes in one call.
						db.AddShow(show);

						publishProgress(getString(R.string.message_download_save_episodes));

						for (int i = 0; i < episodesItems.getLength(); i++) {
							Episode episode = new Episode();
							e = (Element) episodesItems.item(i);
							episode.setAired(new DateHelper().ConvertToLocalTime(parser.getValue(e, "FirstAired"), "", null, null));
							episode.setEpisode(parser.getValue(e, "EpisodeNumber"));
							episode.setSeason(parser.getValue(e, "SeasonNumber"));
							// Every episode takes the requested series id rather than a value from
							// its element, and its watched field starts as "0".
							episode.setSeriesId(params[0]);
							episode.setSummary(parser.getValue(e, "Overview"));
							episode.setTitle(parser.getValue(e, "EpisodeName"));
							episode.setLastUpdated(parser.getValue(e, "lastupdated"));
							episode.setEpisodeId(parser.getValue(e, "id"));
							episode.setWatched("0");
							episodesList.add(episode);
						}
						db.AddEpisodes(episodesList);
						return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it while the task runs;
			// onPostExecute closes it.
			saveDialog = ProgressDialog.show(context, getString(R.string.message_download_pleasewait),
                    getString(R.string.message_download_information), true, false, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call in doInBackground sends one message string, shown as the
			// dialog text.
			saveDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is cancelled on both outcomes; only failure adds the error toast.
			if (result) {
				saveDialog.cancel();
			} else {
				saveDialog.cancel();
				Toast.makeText(context, R.string.message_downloading_show_error, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}
}

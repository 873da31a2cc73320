/*
 * Shows one series' overview page, looked up in the local database by the "showId" argument.
 * onCreateView fills the comment, information, genre, summary, rating stars and external links,
 * and starts background work: the like count from ApiService, watched progress from aired
 * episodes, and the cast from GetCastTask. Like, unlike and the progress task share the fields
 * show, showId, likes and haveLiked, and depend on onCreateView having loaded show first. A show
 * color from the arguments, or from a ColorSetEvent on the bus while the fragment is resumed,
 * tints the icons, links, progress bar and stars.
 */
package se.ja1984.twee.Activities.Overview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.AsyncTasks.GetCastTask;
import se.ja1984.twee.Activities.Interfaces.IShow;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.Services.ApiService;
import se.ja1984.twee.Activities.Services.ProfileService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Actor;
import se.ja1984.twee.models.ColorSetEvent;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.LikeShow;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.models.ShowLike;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;

/**
 * Implements IShow so the hosting screen can push updates. Of its callbacks, only updateProgress
 * does work here; tintChanged, updateEpisodes and removeEpisode are empty.
 */
public class OverviewFragment extends Fragment implements IShow{

    /**
     * ButterKnife binds these views in onCreateView. They stay null until then, which is why
     * tintIcons checks each one before use.
     */
    @BindView(R.id.comment_wrapper) LinearLayout wrapper;
    @BindView(R.id.txtTimeLeft) TextView timeLeft;
    @BindView(R.id.scrollView) ObservableScrollView scrollView;
    @BindView(R.id.icon_edit) ImageView editIcon;
    @BindView(R.id.icon_information) ImageView informationIcon;
    @BindView(R.id.icon_label) ImageView labelIcon;
    @BindView(R.id.icon_statistics) ImageView statisticsIcon;
    @BindView(R.id.icon_tv) ImageView tvIcon;
    @BindView(R.id.txtLike)TextView like;
    @BindView(R.id.txtGenre) TextView genre;
    @BindView(R.id.btnOpenImdb) TextView imdb;
    @BindView(R.id.btnOpenTvDb) TextView tvdb;
    @BindView(R.id.btnOpenRotten) TextView rotten;
    @BindView(R.id.txtComment) TextView comment;
    @BindView(R.id.txtInformation) TextView information;
    @BindView(R.id.pgrSeen) ProgressBar progressBar;
    @BindView(R.id.txtSeen) TextView progressText;
    @BindView(R.id.lnrActors) LinearLayout actors;
    @BindView(R.id.like) ImageView likebutton;
    @BindView(R.id.txtSummary) TextView summary;
    @BindView(R.id.openApp) Button openAppButton;
    @BindView(R.id.empty_actors) TextView emptyActors;

    @BindView(R.id.lnRateBar) LinearLayout ratebar;

    /**
     * Taken from the "showColor" argument. Zero means no tint; tintIcons and setupRating both skip
     * coloring in that case.
     */
    int showColor;

    /**
     * Set in onCreate and again in onCreateView. setupRating, popluateActors and the progress task
     * use it for inflating, resources and database access.
     */
    Activity _activity;

    /**
     * Last count received from the server. It stays 0 if getLikes fails, returns nothing or
     * returns a count of zero or less. likeShow and unlikeShow display likes + 1 or likes - 1
     * before the server answers.
     */
    private long likes = 0;
    /**
     * Seeded from show.getLiked(). It decides whether a tap likes or unlikes, and changes only in
     * the success callbacks.
     */
    private boolean haveLiked = false;

    View v;
    Series show;

    /**
     * Key for the show lookup, the progress and cast queries, and the like requests, where it is
     * parsed as a long.
     */
    String showId;

    /**
     * taskComplete appends the loaded actors here, and popluateActors then inflates a row for
     * every entry.
     */
    ArrayList<Actor> actorsList;
    /**
     * False while the summary is collapsed to five lines with an end ellipsis.
     */
    private Boolean summaryIsExpanded = false;

    DateHelper dateHelper = new DateHelper();
    ImageService imageService = new ImageService();

    @Override
    public void tintChanged(){
    }

    /**
     * Receives ColorSetEvents from the Otto bus between onResume and onPause, and is also called
     * directly from onCreateView. Nothing changes when Utils.tintOverviewDetails is off or the
     * color is 0. Icons and the progress drawable get a color filter, and the three link texts get
     * a text color.
     */
    @Subscribe public void tintIcons(ColorSetEvent event){
        if(!Utils.tintOverviewDetails)
            return;

        Log.d("tintIcons", "tintIcons");
        if(event.Color == 0)
            return;

        if(editIcon != null)
            editIcon.setColorFilter(event.Color);

        if(informationIcon != null)
            informationIcon.setColorFilter(event.Color);

        if(labelIcon != null)
            labelIcon.setColorFilter(event.Color);

        if(statisticsIcon != null)
            statisticsIcon.setColorFilter(event.Color);

        if(tvIcon != null)
            tvIcon.setColorFilter(event.Color);

        if(likebutton != null)
            likebutton.setColorFilter(event.Color);

        if(progressBar != null)
            progressBar.getProgressDrawable().setColorFilter(event.Color, PorterDuff.Mode.SRC_IN);

        if(imdb != null)
            imdb.setTextColor(event.Color);

        if(rotten != null)
            rotten.setTextColor(event.Color);

        if(tvdb != null)
            tvdb.setTextColor(event.Color);

        // Recolors the stars that setupRating already placed. Every child is cast to ImageView,
        // which holds because setupRating adds only ImageViews.
        if(ratebar != null)
            for(int i = 0; i < ratebar.getChildCount(); i++){
                ImageView star = (ImageView) ratebar.getChildAt(i);
                star.setColorFilter(event.Color);
            }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Register and unregister are paired in onResume and onPause, so bus events reach
        // tintIcons only while the fragment is resumed.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void updateProgress(){
        // show is null before onCreateView loads it, or when the lookup failed. The query then
        // runs on the thread pool and its result lands in onPostExecute.
        if(show == null)
            return;
        new updateProgressAsyncTask(showId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void updateEpisodes() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onCreate(Bundle savedInstanceState) {
        _activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.view_overview_material, container, false);
        ButterKnife.bind(this, v);

        // Bundle.getInt returns 0 when "showColor" is absent, which means no tint.
        showId = this.getArguments().getString("showId");
        showColor = getArguments().getInt("showColor");

        // Applies the argument color at once, through the same method that handles bus events.
        if(showColor != 0)
            tintIcons(new ColorSetEvent(showColor));

        actorsList = new ArrayList<>();

        // Lets the MaterialViewPager header react to scrolling of this page's scroll view.
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView,null);

        // Any exception from the lookup leaves show null, and the check below handles that case.
        try {
            show = DatabaseHandler.getInstance(getActivity()).GetShowById(showId);

        }catch (Exception ex){}

        // A show that is gone from the database closes the overview, as OverviewActivity does.
        if(show == null) {
            getActivity().finish();
            return v;
        }

        _activity = getActivity();

        LinearLayout toolbar = (LinearLayout)v.findViewById(R.id.lnrToolbar);
        // With a translucent navigation bar, the toolbar is padded at the bottom by the bar's
        // height so its content is not drawn under the bar.
        if(toolbar != null && Utils.translucentNavbar)
            toolbar.setPadding(0,0,0,Utils.navBarHeight);


        // Setup Open App button
        setupOpenAppButton();

        haveLiked = show.getLiked();

        // Set like image
        likebutton.setImageDrawable(getActivity().getResources().getDrawable(
                (show.getLiked() ?
                        R.drawable.ic_overview_like_checked :
                        R.drawable.ic_overview_like_unchecked)
        ));

        // like action
        likebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!haveLiked) {
                    likeShow();
                } else {
                    unlikeShow();
                }
            }
        });

        // The like count is requested only when there is a series id. It must parse as a long, or
        // parseLong throws.
        if(show.getSeriesId() != null) {
            ApiService service = new ApiService();
            service.getLikes(Long.parseLong(show.getSeriesId()), new Callback<ShowLike>() {
                @Override
                public void success(ShowLike showLike, Response response) {
                    // The answer can arrive after the fragment is detached. getResources would
                    // then throw, so the callback returns early.
                    if (!isAdded())
                        return;
                    // A missing answer or a count of zero or less shows the "first like" text and
                    // leaves likes at 0.
                    if (showLike == null || showLike.likes <= 0) {
                        like.setText(getResources().getString(R.string.overview_twee_likes_first));
                    } else {
                        likes = showLike.likes;
                        like.setText(String.format(getResources().getString(R.string.overview_twee_likes), showLike.likes));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded() || like == null)
                        return;
                    like.setText(getResources().getString(R.string.overview_twee_likes_first));
                }
            });
        }

        // Set comment
        wrapper.setVisibility((!show.hasComment())?View.GONE:View.VISIBLE);
        comment.setText(show.getComment());

        // Other information
        information.setText(show.getInformation(_activity));
        genre.setText(show.getGenres());

        summary.setText(show.getSummary());


        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the summary. When collapsed, the tap lifts the line limit to
                // Integer.MAX_VALUE and drops the ellipsis. When expanded, it goes back to 5 lines
                // with an end ellipsis.
                summary.setMaxLines((summaryIsExpanded ? 5 : Integer.MAX_VALUE));
                summaryIsExpanded = !summaryIsExpanded;
                summary.setEllipsize((summaryIsExpanded ? null : TextUtils.TruncateAt.END));
            }
        });

        // Update Progress
        updateProgress();

        //setup stars
        setupRating(show.getRating());

        // The cast loads asynchronously, and the result arrives in taskComplete.
        loadCast();

        // Link imdb
        imdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "imdb:///title/" + show.getImdbId();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                PackageManager packageManager = getActivity().getPackageManager();
                ResolveInfo resolvedActivity = packageManager.resolveActivity(intent, 0);
                if (resolvedActivity != null) { // app exists
                    startActivity(intent);
                } else {  // app is not installed
                    uri = "http://m.imdb.com/title/" + show.getImdbId();
                    intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });

        // Link tvdb
        tvdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the series page on TheTVDB by its series id in a browser or any app that
                // handles the URL.
                String url = "http://thetvdb.com/?tab=series&id=" + show.getSeriesId();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Link rotten tomatoes
        rotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces in the name become '+' for the query, so "Some Show" gives
                // search=Some+Show. No other characters are encoded.
                String url = String.format("http://www.rottentomatoes.com/search/?search=%s&sitesearch=rt", show.getName().replace(" ", "+"));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        return v;
    }

    /**
     * Shows the button only when getPackageName finds a package and it is installed; otherwise the
     * button keeps its layout visibility. At click time the launch intent may be null, and then
     * nothing starts.
     */
    private void setupOpenAppButton(){
        String network = show.getNetwork();
        final PackageManager packageManager = getContext().getPackageManager();
        final String packageName = getPackageName(packageManager);
        Utils.StringIsNullOrEmpty(packageName);

        boolean isInstalled = Utils.isPackageInstalled(packageName, packageManager);

        if(isInstalled) {
            Log.d("Installed", "App is installed!");
            openAppButton.setVisibility(View.VISIBLE);
            // The label uses the network name as stored, not the lowercased form used for the
            // package lookup.
            openAppButton.setText(String.format(getResources().getString(R.string.button_open_app), network));
            openAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (intent != null)
                        startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps the lowercased network name to a package through Utils.getAppPackage, and returns null
     * for an empty network or an unmapped name. "hbo" is looked up under the key "hbo1". If that
     * package is not installed, the "hbo2" package is returned instead, unchecked;
     * setupOpenAppButton checks whether it is installed.
     */
    private String getPackageName(PackageManager packageManager){
        String network = show.getNetwork();

        if(Utils.StringIsNullOrEmpty(network))
            return null;


        network= network.toLowerCase();

        if(network.equals("hbo"))
            network = "hbo1";

        String packageName = Utils.getAppPackage(network.toLowerCase());
        if (Utils.StringIsNullOrEmpty(packageName))
            return null;

        if(network.equals("hbo1")){
            if(!Utils.isPackageInstalled(packageName, packageManager))
                packageName = Utils.getAppPackage("hbo2");
        }

        return packageName;
    }

    /**
     * Runs on the thread pool executor, so the cast query runs alongside the progress task instead
     * of queuing behind it.
     */
    private void loadCast(){
        GetCastTask task = new GetCastTask(showId, taskComplete);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skips results that arrive after detaching, and null results. An empty list shows the
     * empty-actors text and adds no rows. Otherwise the actors are appended to actorsList and
     * rendered.
     */
    private TaskCompleted<ArrayList<Actor>> taskComplete = new TaskCompleted<ArrayList<Actor>>() {
        @Override
        public void onTaskComplete(ArrayList<Actor> result) {
            if(!isAdded())
                return;

            if(result == null)
                return;

            if(result.size() == 0)
            {
                emptyActors.setVisibility(View.VISIBLE);
            }

            for (Actor item : result) {
                actorsList.add(item);
            }

            popluateActors();
        }
    };



    /**
     * Inflates one listitem_cast row per actor with attachToRoot false, which gives it the
     * parent's layout params, then adds it to the actors container.
     */
    private void popluateActors(){
        for (Actor actor : actorsList) {
            View view = _activity.getLayoutInflater().inflate(R.layout.listitem_cast, actors, false);
            RelativeLayout wrapper = (RelativeLayout) view.findViewById(R.id.relWrapper);
            ImageView image = (ImageView) view.findViewById(R.id.imgCastImage);
            TextView role = (TextView) view.findViewById(R.id.txtCastCharacter);
            TextView name = (TextView) view.findViewById(R.id.txtCastName);
            name.setText(actor.Name);
            // The role line reads as the localized actor_as text, a space, then the role.
            role.setText(getResources().getString(R.string.actor_as) + " " + actor.Role);

            // actor.Image is a path relative to the banners folder. Picasso loads it
            // asynchronously and shows ic_no_cast if the load fails.
            String imageUrl = "http://thetvdb.com/banners/%s";
            if (!Utils.StringIsNullOrEmpty(actor.Image))
                imageUrl = String.format("http://thetvdb.com/banners/%s", actor.Image);

            Picasso.with(_activity).load(imageUrl).error(R.drawable.ic_no_cast).into(image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searches IMDb for the actor's name, with spaces turned into '+'. The app is
                    // used when one resolves the imdb: URI, otherwise the mobile search page.
                    String name = actor.Name;
                    String uri = "imdb:///find/?q=" + name.replace(" ", "+");
                    String fallback = "http://m.imdb.com/find?q=" + name.replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    PackageManager packageManager = getActivity().getPackageManager();
                    ResolveInfo resolvedActivity = packageManager.resolveActivity(intent, 0);
                    if (resolvedActivity != null) { // app exists
                        startActivity(intent);
                    } else {  // app is not installed

                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallback));
                        startActivity(intent);
                    }
                }
            });

            actors.addView(view);
        }
    }

    /**
     * Lets outside code refresh the comment. The box is visible only for a non-empty comment.
     */
    public void updateComment(String comment) {
        wrapper.setVisibility((!Utils.StringIsNullOrEmpty(comment))?View.VISIBLE:View.GONE);

        this.comment.setText(comment);
    }

    /**
     * A missing or non-numeric rating shows no stars. The rating is rounded to a whole
     * number and halved, which gives whole and half stars. For example, "7.2" rounds to 7 and
     * gives 3.5: three full stars, one half star, and floor(1.5) = 1 empty star. "7.6" gives 4.0:
     * four full stars and one empty star.
     */
    public void setupRating(String rating) {
        double nrOfRatings;
        try {
            nrOfRatings = Math.round(Float.parseFloat(rating)) / 2.0f;
        } catch (Exception e) {
            return;
        }
        // For a parsed rating from 0 to 10, filled and empty stars together make five slots. "0"
        // gives 0 filled stars and floor(5.0) = 5 empty ones.
        double nrOfEmptyRatings = Math.floor(5.0f-nrOfRatings);

        // The value is always a multiple of 0.5. Full stars take 1 each, and a remaining 0.5
        // becomes one half star, so the loop ends at exactly 0.
        while(nrOfRatings > 0){
            ImageView image = new ImageView(_activity);
            // New stars take the show color here because tintIcons may already have run before
            // they existed.
            if(showColor != 0)
                image.setColorFilter(showColor);

            if(nrOfRatings >= 1){

                image.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ic_overview_star));
                nrOfRatings--;
            }
            else if(nrOfRatings < 1 && nrOfRatings > 0){
                image.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ic_overview_star_half));
                nrOfRatings -= 0.5;
            }

            ratebar.addView(image);
        }
        // The empty count is a whole number from floor, so the > 0.5 test adds exactly that many
        // empty stars. For 1.0, one star is added and the count drops to 0.
        while(nrOfEmptyRatings > 0.5){
            ImageView image = new ImageView(_activity);
            if(showColor != 0)
                image.setColorFilter(showColor);

            image.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ic_overview_star_empty));
            ratebar.addView(image);
            nrOfEmptyRatings--;
        }
    }






    /**
     * Like/Unlike show
     */
    private String upRating;
    /**
     * The icon and count update before the server answers, and go back when it fails. likes,
     * haveLiked and the local ShowService record change only on success. The count shows
     * likes + 1, so with no likes loaded it reads 1.
     */
    private void likeShow(){
        like.setText(String.format(getResources().getString(R.string.overview_twee_likes),likes+1));
        likebutton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_overview_like_checked));
        // The request carries the profile's user id, showId as a long and the show name. A
        // non-numeric showId makes parseLong throw before any request is sent.
        LikeShow likeShow = new LikeShow(new ProfileService(getActivity()).getUserId(),Long.parseLong(showId),show.getName());
        ApiService service = new ApiService();
        service.like(likeShow, new Callback<ShowLike>() {
            @Override
            public void success(ShowLike showLike, Response response) {
                Log.d("Like - success", "" + response.getStatus());
                // Updates the fields and the local like record through ShowService, so the next
                // tap unlikes.
                haveLiked = true;
                likes++;
                new ShowService(getActivity()).like(showId);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Like - error", "" + error.getMessage());
                if (!isAdded())
                    return;
                // likes is unchanged on failure, so the text goes back to the previous count, or
                // to the "first like" text when it is 0.
                like.setText(likes > 0 ? String.format(getResources().getString(R.string.overview_twee_likes), likes) : getResources().getString(R.string.overview_twee_likes_first));
                likebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_overview_like_unchecked));
            }
        });
    }
    /**
     * Mirror of likeShow: shows likes - 1 and the unchecked icon at once. Success clears
     * haveLiked, decrements likes and removes the local like record; failure restores the checked
     * icon and the count.
     */
    private void unlikeShow(){
        like.setText(String.format(getResources().getString(R.string.overview_twee_likes),likes - 1));
        likebutton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_overview_like_unchecked));
        LikeShow likeShow = new LikeShow(new ProfileService(getActivity()).getUserId(),Long.parseLong(showId),show.getName());
        ApiService service = new ApiService();
        service.unlike(likeShow, new Callback<ShowLike>() {
            @Override
            public void success(ShowLike showLike, Response response) {
                Log.d("Like - success", "" + response.getStatus());
                haveLiked = false;
                likes--;
                new ShowService(getActivity()).unlike(showId);

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Like - error", "" + error.getMessage());
                if (!isAdded())
                    return;
                like.setText(likes > 0 ? String.format(getResources().getString(R.string.overview_twee_likes), likes) : getResources().getString(R.string.overview_twee_likes_first));
                likebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_overview_like_checked));
            }
        });
    }

    /**
     * AsyncTask for updating progress
     */
    private class updateProgressAsyncTask extends AsyncTask<Void, Void, ArrayList<Episode>> {

        private String _showId;

        public updateProgressAsyncTask(String showId){
            _showId = showId;
        }
        @Override
        protected void onPostExecute(ArrayList<Episode> episodes) {
            super.onPostExecute(episodes);

            if(episodes == null)
                return;

            // Time left is the per-episode runtime times the unwatched count. For example, runtime
            // "45" with 10 aired and 6 watched gives 45 × 4 = 180 minutes.
            int minutes = Integer.parseInt(show.getRuntime());
            int totalEpisodes = episodes.size();

            int watchedEpisodes = 0;
            for (Episode episode : episodes) {
                // The watched flag is stored as a string, and only "1" counts as watched.
                if(episode.getWatched().equals("1")) {
                    watchedEpisodes++;
                }
            }

            int minutesLeft = minutes * (totalEpisodes - watchedEpisodes);

            if(progressBar != null) {
                progressBar.setMax(totalEpisodes);
                progressBar.setProgress(watchedEpisodes);
                progressText.setText(watchedEpisodes + "/" + totalEpisodes);
            }
            if(timeLeft!=null) {
                // The time-left text is hidden once nothing is left, that is, when every aired
                // episode is watched.
                timeLeft.setVisibility((minutesLeft > 0) ? View.VISIBLE : View.GONE);
                timeLeft.setText(String.format(_activity.getString(R.string.timeleft), getTimeLeft(minutesLeft)));
            }
        }

        @Override
        protected ArrayList<Episode> doInBackground(Void... params) {
            return DatabaseHandler.getInstance(_activity).GetAiredEpisodes(_showId);
        }
    }

    /**
     * Splits minutes into years of 365 days and months of 30 days, then days, hours and minutes.
     * For 100000: days = 69, months = 2, days = 9, hours = 1666 % 24 = 10, minutes = 40, giving "2
     * months, 9 days, 10 hours, 40 minutes ". Zero parts are left out, except minutes, which
     * always end the text with a trailing space.
     */
    private String getTimeLeft(int minutes){
        String time = "";
        // Calculate time left
        int days = minutes / 24 / 60;
        int years = days / 365;
        if(years>0)
            days -= (years*365);
        int months = days / 30;
        if (months > 0 )
            days -= (months*30);
        int hours = (minutes / 60) % 24;
        int minutesLeft = minutes % 60;
        if (years > 0)
            time += years + ((years == 1)?" year, ":" years, ");
        if (months > 0)
            time += months + ((months == 1)?" month, ":" months, ");
        if (days > 0)
            time += days + ((days == 1)?" day, ":" days, ");
        if (hours > 0)
            time += hours + ((hours == 1)?" hour, ":" hours, ");
        time+= minutesLeft + ((minutesLeft == 1)?" minute ":" minutes ");
        return time;
    }

    @Override
    public void removeEpisode(Episode episode, int seasonNr) {
        return;
    }
}

/*
 * Shows one magazine article: it reads an article id from the launching intent, fetches the
 * article through ZineService and renders its title, image and Markdown body. When the article
 * names a show, two more requests run alongside: loadShow fetches show details over OkHttp and
 * hands them to setupShowDetails, which fills the show card and draws rating stars, and ApiService
 * fetches the show's like and add counts. The add button puts the show in the user's list through
 * ShowService and records the add through StatsService. _showName is shared state that
 * setupShowDetails writes and the add button and its confirmation read.
 */
package se.ja1984.twee.Activities.Zine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.tiagohm.markdownview.MarkdownView;
import br.tiagohm.markdownview.css.InternalStyleSheet;
import br.tiagohm.markdownview.css.styles.Github;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;

import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.Services.ApiService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.Services.StatsService;
import se.ja1984.twee.Activities.Services.ZineService;
import se.ja1984.twee.R;
import se.ja1984.twee.dto.ArticleResponse;
import se.ja1984.twee.dto.TweeApiShowResponse;
import se.ja1984.twee.models.AddStats;
import se.ja1984.twee.models.ShowLike;
import se.ja1984.twee.utils.Utils;

public class ArticleActivity  extends AppCompatActivity {

    /**
     * Read from the "ArticleId" extra; null when the intent carries no extras.
     */
    String _articleId;
    Context _context;
    /**
     * Filled from the show response; until that arrives it is null.
     */
    private String _showName;

    /**
     * These four are found in onCreate with findViewById rather than bound; content and preamble
     * are checked for null before use in case the layout lacks them.
     */
    MarkdownView content;
    ImageView image;
    Toolbar toolbar;
    TextView preamble;

    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.runtime)
    TextView runtime;
    @BindView(R.id.genre)
    TextView genre;
    @BindView(R.id.episodes)
    TextView episodes;
    @BindView(R.id.plot)
    TextView plot;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.commentshare)
    Button commentshare;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.showCard)
    LinearLayout showCard;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.topBar)
    FrameLayout topBar;
    @BindView(R.id.scrollview)
    LinearLayout scrollView;
    @BindView(R.id.progressbar)
    FrameLayout progressbar;
    @BindView(R.id.lnRateBar)
    LinearLayout ratebar;
    @BindView(R.id.adds)
    TextView adds;
    @BindView(R.id.likes)
    TextView likes;
    @BindView(R.id.textTitle)
    TextView zineTitle;
    @BindView(R.id.textTitleAlt)
    TextView zineTitleAlt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // takes its styles.
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // Binding has to follow setContentView, since it looks up views in the content layout.
        ButterKnife.bind(this);
        _context = this;

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            _articleId = extras.getString("ArticleId");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        content = (MarkdownView) findViewById(R.id.content);
        preamble = (TextView) findViewById(R.id.preamble);
        image = (ImageView) findViewById(R.id.image);

        // Runs last, after all views exist, because the callback writes into them.
        loadArticle();

    }

    private void loadArticle() {
        // Retrofit delivers these callbacks on the main thread, so the views are updated directly
        // here.
        new ZineService().loadArticle(_articleId, new retrofit.Callback<ArticleResponse>() {

            @Override
            public void success(ArticleResponse article, Response response) {
                // Records a view of the article with the statistics service before anything is
                // rendered.
                new StatsService().view(new AddStats(article.post.email, article.post.id));
                // Starts the show detail request now so it runs alongside the rest of the
                // rendering.
                if (article.post.hasShow()) {
                    loadShow(article.post.showId);
                }
                zineTitle.setText(article.post.title);
                zineTitleAlt.setText(article.post.title);

                if (commentshare != null) {
                    commentshare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.post.twitterLink));
                            startActivity(browserIntent);
                        }
                    });
                }

                if(content != null) {
                    // Starts from a GitHub-like stylesheet with body padding removed; the dark
                    // theme adds white text, a dark background and caps iframes at the content
                    // width.
                    InternalStyleSheet css = new Github();
                    css.addRule("body", "padding: 0");
                    if (Utils.selectedTheme == R.style.DarkTheme){
                        css.addRule("body", "color: #fff");
                        css.addRule("body", "background-color: #212121");
                        css.addRule("iframe", "max-width: 100%;");
                    }
                    content.addStyleSheet(css);
                    content.loadMarkdown(article.post.description);
                }
                // The progress view is swapped for the content only here, so a failed article load
                // leaves the progress view showing.
                progressbar.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                if (preamble != null) {
                    preamble.setText(article.post.preamble);
                }

                // Without an image the header bar is hidden and the alternate title is shown
                // instead.
                if (article.post.getImage() == null){
                    topBar.setVisibility(View.GONE);
                    zineTitleAlt.setVisibility(View.VISIBLE);
                }
                else {
                    if (image != null) {
                        Log.d("Activity Image", article.post.getImage());
                    }
                    //Set the image
                    Picasso.with(_context)
                            .load(article.post.getImage()).into(image);
                }

                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Tracks the add under _showName, which is still null if the show
                            // details have not arrived yet.
                            Analytics.trackCustomEvent(_context, "Zine", "Add", _showName);
                            new StatsService().add(new AddStats(article.post.email,
                                    article.post.id));
                            // On completion confirms with a snackbar naming the show, raises the
                            // shown add count by one and hides the button so the show cannot be
                            // added again from this screen.
                            new ShowService(_context)
                                    .addNewShow(true, "", article.post.showId, new TaskCompleted() {
                                        @Override
                                        public void onTaskComplete(Object result) {
                                            Snackbar.make(view, String.format(_context.getString(R.string.show_added), _showName), Snackbar.LENGTH_LONG).show();
                                            if (adds != null) {
                                                // The count is parsed from the label's current text,
                                                // e.g. "12" becomes 13.
                                                String addsText = (String) adds.getText();
                                                Long addsCount = Long.parseLong(addsText) + 1;
                                                adds.setText(addsCount + "");
                                            }
                                            button.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
                }
                // The like and add counts overwrite whatever the labels hold when the response
                // arrives; a failure leaves them unchanged.
                if (article.post.hasShow()) {
                    new ApiService().getLikes(Long.parseLong(article.post.showId), new retrofit.Callback<ShowLike>() {
                        @Override
                        public void success(ShowLike showLike, Response response) {
                            likes.setText(showLike.likes + "");
                            adds.setText(showLike.adds + "");
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Fetches the show by its id with a plain GET and parses the JSON body with Gson into
     * TweeApiShowResponse.
     */
    private void loadShow(String showIdTvdb) {
        URI url = null;
        try {
            url = new URI(String.format("https://showapp.example/api/show/%s", showIdTvdb));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url.toString()).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, which is why setupShowDetails posts
        // its work to the UI thread; a failed request is ignored and the show card is left
        // untouched.
        call.enqueue(new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException
            {
            StringBuilder result = new StringBuilder();
                TweeApiShowResponse show = new TweeApiShowResponse();
            String line = "";
            try {
                // Lines are joined without separators, which leaves JSON intact because line
                // breaks there are only whitespace between tokens.
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                Gson gsonConverter = new Gson();
                Type showType = new TypeToken<TweeApiShowResponse>(){}.getType();
                show = gsonConverter.fromJson(result.toString(), showType);

                // Any read, parse or display error is printed and dropped; the body is closed in
                // every case.
                setupShowDetails(show);

            } catch(Exception e) {e.printStackTrace();}
            finally { response.body().close(); }
            }
        });
    }

    /**
     * Draws star icons from a numeric rating: the rating is rounded to a whole number and halved,
     * giving full stars, at most one half star, then empty stars to make up five. For "7.2": round
     * gives 7, so 3.5 means three full and one half, and floor(5 - 3.5) = 1 empty, five in all;
     * "10" gives five full and none empty. Stars are appended to ratebar without clearing it.
     */
    public void setupRating(String rating) {
        double rate;
        try {
            rate = Float.parseFloat(rating);
        } catch (Exception e) {
            // A missing or non-numeric rating shows no stars.
            return;
        }
        double stars = Math.round(rate);
        stars = stars/2;
        double emptyStars = (5 - stars);
        emptyStars = Math.floor(emptyStars);
        // stars is always a multiple of 0.5, so each pass removes exactly 1 or 0.5 and the loop
        // ends at zero.
        while (stars > 0) {
            ImageView star = new ImageView(_context);
            star.setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint_selected));
            if (stars >= 1){
                star.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_overview_star));
                stars--;
            }
            else if (stars < 1 && stars > 0) {
                star.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_overview_star_half));
                stars-=0.5;
            }
            ratebar.addView(star);
        }

        // emptyStars is a whole number after floor, so this adds that many empty stars; a rating
        // above 10 makes it negative and adds none.
        while(emptyStars > 0.5) {
            ImageView star = new ImageView(_context);
            star.setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint_selected));
            star.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_overview_star_empty));
            ratebar.addView(star);
            emptyStars--;
        }
    }

    private void setupShowDetails(final TweeApiShowResponse show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null parse result stops here and leaves the show card untouched.
                if (show == null) {
                    return;
                }
                _showName = show.getTitle();

                //Check if it's saved in db already.
                if (button != null) {
                    // The add button appears only when the show is not yet in the user's list.
                    button.setVisibility(new ShowService(_context).isShowInList(show.showId) ? View.GONE : View.VISIBLE);
                }

                if (title != null) {
                    title.setText(show.getTitle());
                }
                if (plot!= null) {
                    plot.setText(show.getPlot());
                }
                if (genre != null) {
                    genre.setText(show.getGenre());
                }
                if (status != null) {
                    status.setText(show.getStatus());
                }
                if (runtime != null) {
                    runtime.setText(show.getRuntime());
                }
                if (episodes != null) {
                    episodes.setText(show.getEpisodes());
                }

                // Card and divider become visible only once details have loaded.
                showCard.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                // A rating that does not parse as a number shows no stars.
                setupRating(show.getRating());
            }
        });

    }

}

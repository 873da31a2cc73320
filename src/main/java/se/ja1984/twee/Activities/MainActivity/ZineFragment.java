/*
 * Shows a paged list of articles fetched through ZineService, adding each successful page to a
 * shared list that backs an ArticleAdapter. The first page is requested when the view is created.
 * Later pages are requested when the endless scroll listener asks for more, and both paths go
 * through loadArticles, which reads and advances the _page counter. Tapping a row opens
 * ArticleActivity with that row's article id. A help dialog offering to compose an email is shown
 * once on first use and again from the options menu.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Services.ZineService;
import se.ja1984.twee.Activities.Zine.ArticleActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.ArticleAdapter;
import se.ja1984.twee.dto.Article;
import se.ja1984.twee.dto.ArticlesResponse;
import se.ja1984.twee.utils.EndlessScrollListener;
import se.ja1984.twee.utils.Utils;

public class ZineFragment extends Fragment {

    ArticleAdapter adapter;
    /**
     * Backing list shared with the adapter; successful loads append to it and nothing here clears
     * it, so rows build up across pages.
     */
    ArrayList<Article> articles = new ArrayList<>();
    /**
     * Next page to request, starting at 1 and moved on only after a page arrives; for example,
     * after pages 1 and 2 load it holds 3.
     */
    int _page = 1;
    @BindView(R.id.articles) ListView list;
    @BindView(R.id.empty) FrameLayout empty;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_zine, container, false);
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);
        adapter = new ArticleAdapter(getActivity(), R.layout.listitem_article_card, articles);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnScrollListener(new EndlessScrollListener(8) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadArticles(_page);
            }
        });
        // Utils.isFirstTimeZine is a static flag that loadDialog clears, so the help dialog does
        // not come back when this view is recreated.
        if (Utils.isFirstTimeZine) {
            loadDialog();
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Analytics.trackClick(getActivity(), "Article", "clicked");
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                // The article id is read from a tag stored on the row view under the
                // zineactivity_article_id key, so every row must carry that tag for toString to
                // work.
                intent.putExtra("ArticleId", view.getTag(R.string.zineactivity_article_id).toString());
                startActivity(intent);
            }
        });
        // Initial load; the request uses _page, which is 1 here unless earlier loads in this
        // fragment instance have already advanced it.
        loadArticles(1);

        return view;
    }

    private void loadDialog() {
        // Set off so we won't see this more than once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // apply saves the preference in the background so the flag stays off after a restart,
        // while the static field covers the rest of this process.
        prefs.edit().putBoolean("isFirstTimeZine", false).apply();
        Utils.isFirstTimeZine = false;
        new MaterialDialog.Builder(getActivity())
                .title(R.string.zine_dialog_help_title)
                .content(R.string.zine_dialog_help_text)
                .positiveText(R.string.zine_dialog_help_button_positive)
                .neutralText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_SUBJECT,  getActivity().getString(R.string.zine_mail_subject));
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"editor@zine.example"});
                        // The message/rfc822 type narrows the chooser toward email apps, and a
                        // null chooser title leaves the platform default title.
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, null));
                    }
                })
                .show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_zine, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the same help dialog as loadDialog but leaves the first-time flags alone, and
        // returns true to mark the item as handled.
        if (item.getItemId() == R.id.menu_help_zine) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.zine_dialog_help_title)
                    .content(R.string.zine_dialog_help_text)
                    .positiveText(R.string.zine_dialog_help_button_positive)
                    .neutralText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_SUBJECT,  getActivity().getString(R.string.zine_mail_subject));
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"editor@zine.example"});
                            email.setType("message/rfc822");
                            startActivity(Intent.createChooser(email, null));
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadArticles(int page) {

        ZineService service = new ZineService();
        // Requests the page held in _page, and on success adds the returned posts to the list.
        service.loadArticles(_page, new Callback<ArticlesResponse>() {
            @Override
            public void success(ArticlesResponse articlesResponse, Response response) {

                // Each success moves _page on by one, for example from 1 to 2, and the new posts
                // go after those already shown; notifyDataSetChanged then redraws the list.
                _page++;
                articles.addAll(articlesResponse.posts);
                adapter.notifyDataSetChanged();
                // A value of -1 means no count is pending; a pending Utils.totalZines is saved
                // once under pref_zines_count and then reset, so later pages don't write it again.
                if (Utils.totalZines > -1) {
                    PreferenceManager.getDefaultSharedPreferences(adapter.getContext()).edit().putInt("pref_zines_count", Utils.totalZines).apply();
                    Utils.totalZines = -1;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The list keeps what it has and _page stays unchanged.
                error.printStackTrace();
                Toast.makeText(adapter.getContext(), R.string.zine_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Builds the discover screen as two pager tabs. TrendingFragment sits at position 0 and
 * SearchFragment at position 1, both kept in the static fragments list. The search view in the
 * options menu filters popular show titles, fetched through ApiService, into suggestions. A
 * submitted query or a clicked suggestion is pushed into the SearchFragment, and the pager moves
 * to that tab. On a search, an interstitial ad can appear from the third opening of this screen
 * onward, for non-pro users with ads enabled, until one has been shown. Closing the search view
 * finishes the host activity.
 */
package se.ja1984.twee.Activities.Discover;

import android.app.SearchManager;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.Services.ApiService;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Suggestion;
import se.ja1984.twee.utils.Utils;

public class DiscoverFragment extends Fragment {
    public static String SEARCH_QUERY = "SEARCH_QUERY";
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private DiscoverTabAdapter adapter;
    /**
     * Static, and replaced on each onCreateView by setupFragments; doSearch relies on index 1
     * being the SearchFragment.
     */
    public static ArrayList<Fragment> fragments;

    CursorAdapter suggestionAdapter;
    private List<String> suggestions;
    private List<String> filteredSuggestions;
    /**
     * Stays "" when there are no arguments. It becomes null when there are arguments but no
     * SEARCH_QUERY key, and onCreateOptionsMenu then skips expanding the search.
     */
    String searchQuery = "";
    private InterstitialAd interstitial;
    /**
     * Becomes true on the third opening of the screen or later. It is cleared once an interstitial
     * has been shown.
     */
    private boolean loadAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applies the app theme before inflating, so the views pick it up.
        getActivity().setTheme(Utils.selectedTheme);
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_discover, container,
                false);

        suggestions = new ArrayList<>();
        filteredSuggestions = new ArrayList<>();

        // Starts with no cursor; onQueryTextChange swaps one in. SUGGEST_COLUMN_TEXT_1 is shown in
        // text1.
        suggestionAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1,
                null,
                new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[] {android.R.id.text1}, 0);

        // Suggestions arrive asynchronously. Until the callback fills the list, typing filters an
        // empty list and no suggestions appear.
        loadSuggestions();
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.admob_id_full));



        // Called on each onCreateView, so every view creation counts as an opening.
        loadAd = shouldLoadInterstitial();
        Bundle b = getArguments();
        if (b != null) {
            searchQuery = b.getString(DiscoverFragment.SEARCH_QUERY);
        }
        setupFragments(searchQuery);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.discover_tabs);

        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(getActivity().getResources().getColor(R.color.twee_white_halfopacity));
        tabs.setTextColorResource(R.color.tabstrip_text);
        pager = (ViewPager) view.findViewById(R.id.discover_pager);
        adapter = new DiscoverTabAdapter(getActivity().getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels, truncated to an int. On a screen with density 2.0 this gives 8.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Comes after pager.setAdapter, because the tab strip builds its tabs from the pager's
        // adapter.
        tabs.setViewPager(pager);
        tabs.setIndicatorColorResource(R.color.white);
        tabs.setBackgroundColor(getResources().getColor(R.color.twee_orange_light));

        return view;
    }

    private void loadSuggestions(){
        OkHttpClient client = new OkHttpClient();

        okhttp3.Request request = new Request.Builder()
                .url("https://api.trakt.tv/shows/popular?limit=250")
                .addHeader("trakt-api-key", "YOUR_TRAKT_API_KEY")
                .addHeader("trakt-api-version", "2")
                .addHeader("Content-type", "application/json")
                .build();

        se.ja1984.twee.Activities.Services.ApiService api = new ApiService();
        // On success the titles are appended to suggestions. On failure only the stack trace is
        // printed, so suggestions stays empty.
        api.getSearchSuggestions(new Callback<Suggestion>() {
            @Override
            public void success(Suggestion suggestion, Response response) {
                suggestions.addAll(suggestion.shows);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });

    }

    /**
     * Public and with no arguments, so the framework can recreate the fragment.
     */
    public DiscoverFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        // The menu is inflated first, so a detached fragment still gets the search item, just
        // without setup.
        if(!isAdded()) return;

        final MenuItem item = menu.findItem(R.id.menu_search);

        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(item);


        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.hint_discover));
        // Opens the search field expanded. clearFocus keeps it from taking focus and bringing up
        // the keyboard straight away.
        searchView.setIconified(false);

            searchView.clearFocus();
            searchView.setSuggestionsAdapter(suggestionAdapter);

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // position indexes filteredSuggestions. That works because the cursor rows
                    // were built from that list in the same order.
                    String suggestion = filteredSuggestions.get(position);
                    searchView.setQuery(suggestion, false);
                    searchView.clearFocus();
                    doSearch(suggestion);
                    return true;
                }
            });
        }

        // The special value "expandActionView" opens the search field on the search tab without
        // filling in a query. Any other value is placed in the field without being submitted.
        if (searchQuery != null) {
            MenuItem mi = menu.findItem(R.id.menu_search);
            mi.expandActionView();

            if(searchQuery.equals("expandActionView")){
                if(pager != null)
                    pager.setCurrentItem(1);
            } else {

                searchView.clearFocus();
                searchView.setQuery(searchQuery, false);
            }
        }
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        doSearch(query);
                        if(searchView != null)
                            searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // CursorAdapter needs the _ID column; each row's id is its index in
                        // filteredSuggestions.
                        String[] columns = {BaseColumns._ID,
                                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA};
                        MatrixCursor matrixCursor = new MatrixCursor(columns);
                        filteredSuggestions.clear();
                        for(int i = 0; i < suggestions.size();i++){
                            // The match is a case-insensitive substring test, and empty text keeps
                            // every title. For example, "ar" keeps "Star" and "Arc" but not "Sun".
                            if(newText.equals("") || suggestions.get(i).toLowerCase().contains(newText.toLowerCase()))
                                filteredSuggestions.add(suggestions.get(i));
                        }
                        // populate cursor with data
                        for (int i = 0; i < filteredSuggestions.size();i++) {
                            matrixCursor.addRow(new String[]{Integer.toString(i), filteredSuggestions.get(i), filteredSuggestions.get(i)});
                        }
                        suggestionAdapter.swapCursor(matrixCursor);
                        // Returning false lets the SearchView keep its default handling, including
                        // showing the suggestion list.
                        return false;
                    }
                });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("OncCLose", "Yes");
                // Closing the search view ends the whole discover screen.
                getActivity().finish();
                return true;
            }
        });
    }

    private void doSearch(String query) {

        // Switches to the search tab at index 1 before starting the search.
        if(pager != null)
            pager.setCurrentItem(1);


        // if we do a search, we should push this query to the search fragment
        // let's find it

        if(Utils.isPro == false){
            if(Utils.enableAds)
            displayInterstitial();
        }
        // get a reference to the fragment
        SearchFragment sf = (SearchFragment)fragments.get(1);
        if(sf == null) return;

        if(sf.relSearching != null)
            sf.relSearching.setVisibility(View.VISIBLE);
        // The query is stored on the fragment before either search method runs.
        sf.searchQuery = query;
        if(sf.searchError != null)
            sf.searchError.setVisibility(View.GONE);
        if(sf.relNoResult != null)
            sf.relNoResult.setVisibility(View.GONE);

        // Numeric queries of five or more digits are treated as an id. "12345" goes to SearchByid,
        // while "1234" and "90210" go to Search.
        if (Utils.isNumeric(query) && query.length() >= 5 && query.equals("90210") == false)
            sf.SearchByid(query);
        else
            sf.Search(query);
    }

    /**
     * Increments and stores an opening counter, then reports whether it has passed 2. Openings 1
     * and 2 give false; the third gives 3, which returns true.
     */
    private boolean shouldLoadInterstitial() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int discoverOpenings = p.getInt("pref_discover_openings", 0) + 1;
        p.edit().putInt("pref_discover_openings", discoverOpenings).apply();
        return discoverOpenings > 2;
    }

    public void displayInterstitial() {
        // Does nothing unless loadAd is set. When an ad loads, it is shown and loadAd is cleared,
        // so later searches show no more ads.
        if (!loadAd)
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
                loadAd = false;
            }
        });
    }

    /**
     * Rebuilds the static fragments list on every call. Index 0 is a new TrendingFragment and
     * index 1 is a new SearchFragment.
     */
    private void setupFragments(String query) {
        fragments = new ArrayList<>();
        Fragment searchFragment = new SearchFragment();
        Bundle b = new Bundle();
        // The query reaches SearchFragment through its SEARCH_QUERY argument.
        b.putString(SEARCH_QUERY, query);
        searchFragment.setArguments(b);

        fragments.add(new TrendingFragment());
        fragments.add(searchFragment);
    }

}

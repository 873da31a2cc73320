/*
 * Wraps two Retrofit REST interfaces behind plain methods that the UI calls with asynchronous
 * callbacks. The constructor builds one RestAdapter for the main API and one for the second API,
 * and turns each into a client for its interface. Every public method passes its arguments and
 * callback straight to one of those clients, so results arrive later through Callback.success or
 * Callback.failure rather than as return values. Each new ApiService builds both adapters again.
 */
package se.ja1984.twee.Activities.Services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;

import se.ja1984.twee.Activities.Interfaces.IApiGoService;
import se.ja1984.twee.Activities.Interfaces.IApiService;
import se.ja1984.twee.dto.Article;
import se.ja1984.twee.models.ApiShowBase;
import se.ja1984.twee.models.LikeShow;
import se.ja1984.twee.models.Poll;
import se.ja1984.twee.models.PollVote;
import se.ja1984.twee.models.ShowLike;
import se.ja1984.twee.models.Suggestion;

public class ApiService {

    private IApiService _apiService;
    private IApiGoService _apiGoService;

    public ApiService() {
        // Full log level makes Retrofit log the headers and bodies of every request and response
        // on both clients.
        RestAdapter apiService = new RestAdapter.Builder()
                .setEndpoint("https://api.app.example/")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        RestAdapter goApiService = new RestAdapter.Builder()
                .setEndpoint("https://api-go.app.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        _apiGoService = goApiService.create(IApiGoService.class);
        _apiService = apiService.create(IApiService.class);
    }

    public void getLikes(long showId, Callback<ShowLike> callback){
        _apiService.getLikes(showId, callback);
    }

    /**
     * Only search suggestions go through the second API; every other method uses the main client.
     */
    public void getSearchSuggestions(Callback<Suggestion> callback){
        _apiGoService.getSearchSuggestions(callback);
    }

    public void like(LikeShow showToLike, Callback<ShowLike> callback) {
        _apiService.likeShow(showToLike, callback);
    }

    public void unlike(LikeShow showToUnLike, Callback<ShowLike> callback) {
        _apiService.unlikeShow(showToUnLike, callback);
    }

    public void addShow(ApiShowBase show, Callback<ShowLike> callback){
        _apiService.showAdded(show, callback);
    }


    public void getPoll(Callback<Poll> callback){
        _apiService.getPoll(callback);
    }

    /**
     * The vote is sent for the given poll id, and the callback receives a Poll result.
     */
    public void voteOnPoll(Long pollId, PollVote vote, Callback<Poll> callback) {
        _apiService.voteOnPoll(pollId, vote, callback);
    }

    public void loadArticles(Callback<ArrayList<Article>> callback) {
      _apiService.getArticles(callback);
    }

    /**
     * The article is requested by its url string, which is passed through to the interface
     * unchanged.
     */
    public void loadArticle(String url, Callback<Article> callback) {
        _apiService.getArticle(url, callback);
    }


}

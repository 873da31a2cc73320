/*
 * Retrofit service for polls, show likes and articles. Every method returns void and delivers its
 * parsed response to its last Callback argument. @Path values fill the braces in the route, and
 * @Body objects are serialized as the request body.
 */
package se.ja1984.twee.Activities.Interfaces;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import se.ja1984.twee.dto.Article;
import se.ja1984.twee.models.ApiShowBase;
import se.ja1984.twee.models.LikeShow;
import se.ja1984.twee.models.Poll;
import se.ja1984.twee.models.PollVote;
import se.ja1984.twee.models.ShowLike;

public interface IApiService {
    @GET("/api/poll/active")
    void getPoll(Callback<Poll> callback);

    /**
     * The poll id goes into the route and the vote is the body; the callback receives the
     * resulting poll.
     */
    @POST("/api/poll/{id}/vote")
    void voteOnPoll(@Path("id") long id, @Body PollVote userVote, Callback<Poll> pollResult);

    @POST("/actions/api/serie/added")
    void showAdded(@Body ApiShowBase showBase, Callback<ShowLike> likes);

    @POST("/actions/api/serie/unlike")
    void unlikeShow(@Body LikeShow like, Callback<ShowLike> likes);

    /**
     * showId fills the {id} path segment of this lookup.
     */
    @GET("/actions/api/Serie/ByBId/{id}")
    void getLikes(@Path("id") long showId, Callback<ShowLike> likes);

    @POST("/actions/api/serie/like")
    void likeShow(@Body LikeShow like, Callback<ShowLike> likes);

    @GET("/api/post")
    void getArticles(Callback<ArrayList<Article>> response);

    @GET("/api/post/{postId}")
    void getArticle(@Path("postId") String postId, Callback<Article> article);
}

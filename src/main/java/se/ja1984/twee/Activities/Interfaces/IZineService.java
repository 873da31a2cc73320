/*
 * Retrofit service for paged article listing, single-article lookup and the total article count,
 * each answered asynchronously through its Callback.
 */
package se.ja1984.twee.Activities.Interfaces;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import se.ja1984.twee.dto.ArticleResponse;
import se.ja1984.twee.dto.ArticlesCountResponse;
import se.ja1984.twee.dto.ArticlesResponse;

public interface IZineService {
    /**
     * The page to fetch travels in the X-Page header, not in the query string.
     */
    @GET("/blog/api/v1/post/query/")
    void getArticles(@Header("X-Page") String page, Callback<ArticlesResponse> response);

    @GET("/blog/api/v1/post/{postId}")
    void getArticle(@Path("postId") String postId, Callback<ArticleResponse> article);

    @GET("/blog/api/v1/post/count")
    void getArticlesCount(Callback<ArticlesCountResponse> body);
}

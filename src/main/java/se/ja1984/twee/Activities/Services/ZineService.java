package se.ja1984.twee.Activities.Services;

import retrofit.Callback;
import retrofit.RestAdapter;

import se.ja1984.twee.Activities.Interfaces.IZineService;
import se.ja1984.twee.dto.ArticleResponse;
import se.ja1984.twee.dto.ArticlesCountResponse;
import se.ja1984.twee.dto.ArticlesResponse;

/**
 * Wraps the blog REST interface. Every call is asynchronous and reports only through its callback.
 */
public class ZineService {

    private IZineService _zineService;

    public ZineService() {
        RestAdapter zineService = new RestAdapter.Builder()
                .setEndpoint("https://zine.app.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        _zineService = zineService.create(IZineService.class);
    }

    /**
     * Pages start at 1; the page number goes in the X-Page header.
     */
    public void loadArticles(int page, Callback<ArticlesResponse> callback) {
        _zineService.getArticles(String.valueOf(page), callback);
    }

    public void loadArticle(String articleId, Callback<ArticleResponse> callback) {
        _zineService.getArticle(articleId, callback);
    }

    public void getArticlesCount(Callback<ArticlesCountResponse> callback) {
        _zineService.getArticlesCount(callback);
    }
}

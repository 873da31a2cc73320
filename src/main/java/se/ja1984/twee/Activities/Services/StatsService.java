package se.ja1984.twee.Activities.Services;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.Interfaces.IStatsService;
import se.ja1984.twee.models.AddStats;
import se.ja1984.twee.models.StatsAddResponse;

/**
 * Reports article views and shows added from an article. Fire and forget: the outcome is only
 * logged, and never reaches the caller.
 */
public class StatsService {

    private IStatsService _statsService;

    public StatsService() {
        RestAdapter statsService = new RestAdapter.Builder()
                .setEndpoint("https://stats.app.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        _statsService = statsService.create(IStatsService.class);
    }

    public void view(AddStats stats) {
        _statsService.view(stats, callback);
    }

    public void add(AddStats stats) {
        _statsService.add(stats, callback);
    }

    private Callback<StatsAddResponse> callback = new Callback<StatsAddResponse>() {
        @Override
        public void success(StatsAddResponse statsAddResponse, Response response) {

        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
        }
    };
}

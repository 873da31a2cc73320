/*
 * Retrofit service that posts an AddStats body to one of two stats routes, for an add or a view;
 * both return a StatsAddResponse through the callback.
 */
package se.ja1984.twee.Activities.Interfaces;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

import se.ja1984.twee.models.AddStats;
import se.ja1984.twee.models.StatsAddResponse;

public interface IStatsService {

    @POST("/api/post/tweeadd")
    void add(@Body AddStats status, Callback<StatsAddResponse> result);

    @POST("/api/post/view")
    void view(@Body AddStats status, Callback<StatsAddResponse> result);
}

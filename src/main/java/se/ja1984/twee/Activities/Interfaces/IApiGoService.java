/*
 * Retrofit service that fetches search suggestions and delivers them asynchronously to the given
 * Callback.
 */
package se.ja1984.twee.Activities.Interfaces;

import retrofit.Callback;
import retrofit.http.GET;

import se.ja1984.twee.models.Suggestion;

public interface IApiGoService {
    @GET("/serie/suggestions")
    void getSearchSuggestions(
            Callback<Suggestion> response);
}

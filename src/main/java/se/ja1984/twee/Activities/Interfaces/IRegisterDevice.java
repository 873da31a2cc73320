/*
 * Retrofit service that posts a Device as the request body; the response, parsed as a Device,
 * arrives through the callback.
 */
package se.ja1984.twee.Activities.Interfaces;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

import se.ja1984.twee.models.Device;

public interface IRegisterDevice {
    @POST("/api/register")
    void Register(@Body Device device, Callback<Device> response);
}

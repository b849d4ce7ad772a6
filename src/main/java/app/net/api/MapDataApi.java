/*
 * Declares the map-data request, with the key in the Authorization header and the box bounds as
 * the n, s, w and e queries. Returning Response lets non-2xx replies arrive as items rather than
 * errors.
 */
package app.net.api;

import com.sj.baselibrary.remote.model.AAMapDataBean;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface MapDataApi {

    // Relative to the map-data server setting (map_data_server_url).
    @GET("v2/mapdata/geojson")
    Observable<Response<AAMapDataBean>> fetchMapData(@Header("Authorization") String authorization,
                                     @Query("n") double n,
                                     @Query("s") double s,
                                     @Query("w") double w,
                                     @Query("e") double e);
}

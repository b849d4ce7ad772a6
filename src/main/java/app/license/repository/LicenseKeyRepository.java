/*
 * Builds one Retrofit proxy from ApiClient when the class loads. fetchKey hands back that proxy's
 * Observable unchanged.
 */
package app.license.repository;

import app.license.api.LicenseKeyApi;
import app.net.ApiClient;

import com.valdelix.macrochip.sj.gps.pro.remote.model.SghrzKeyBean;

import io.reactivex.Observable;

import retrofit2.Response;

public class LicenseKeyRepository {

    private static final LicenseKeyApi api = ApiClient.getInstance().create(LicenseKeyApi.class);

    public static Observable<Response<SghrzKeyBean>> fetchKey(String serialNumber) {
        return api.fetchKey(serialNumber);
    }
}

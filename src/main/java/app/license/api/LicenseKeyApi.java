package app.license.api;

import com.valdelix.macrochip.sj.gps.pro.remote.model.SghrzKeyBean;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The serial number fills the {SERIAL_NUMBER} path segment of the request URL, relative to the
 * licence server setting (license_server_url).
 */
public interface LicenseKeyApi {
    /**
     * 根据序列号获取 Key
     *
     * @param serialNumber 序列号
     */
    @GET("api/{SERIAL_NUMBER}")
    Observable<Response<SghrzKeyBean>> fetchKey(@Path("SERIAL_NUMBER") String serialNumber);
}

package app.license.repository;

import app.license.api.LicenseKeyApi;
import app.net.ApiClient;

import com.valdelix.macrochip.sj.gps.pro.remote.model.SghrzKeyBean;

import d.a.i;

import h.t;

public class LicenseKeyRepository {

    /**
     * Built once when the class loads; every fetchKey call shares this one instance.
     */
    private static final LicenseKeyApi api = ApiClient.getInstance().create(LicenseKeyApi.class);

    public static i<t<SghrzKeyBean>> fetchKey(String serialNumber) {
        return api.fetchKey(serialNumber);
    }
}

package app.license.api;

import com.valdelix.macrochip.sj.gps.pro.remote.model.SghrzKeyBean;

import d.a.i;

import h.b0.f_2;
import h.b0.s;
import h.t;

/**
 * The serial number fills the {SERIAL_NUMBER} path segment of the request URL.
 */
public interface LicenseKeyApi {
    /**
     * 根据序列号获取 Key
     *
     * @param serialNumber 序列号
     */
    @f_2("https://license.example/api/{SERIAL_NUMBER}")
    i<t<SghrzKeyBean>> fetchKey(@s("SERIAL_NUMBER") String serialNumber);
}

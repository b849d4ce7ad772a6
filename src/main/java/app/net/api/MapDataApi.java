package app.net.api;

import com.sj.baselibrary.remote.model.AAMapDataBean;

import d.a.i;

import h.b0.f_2;
import h.t;

public interface MapDataApi {

    @f_2("https://api.altitudeangel.com/v2/mapdata/geojson")
    i<t<AAMapDataBean>> fetchMapData(@h.b0.i("Authorization") String authorization,
                                     @h.b0.t("n") double n,
                                     @h.b0.t("s") double s,
                                     @h.b0.t("w") double w,
                                     @h.b0.t("e") double e);
}

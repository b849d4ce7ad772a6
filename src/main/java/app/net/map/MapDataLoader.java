/*
 * Fetches map features for a box around a position and turns each feature's raw GeoJSON
 * coordinates into LngLat objects stored back on its GeometryBean. The box comes from
 * GeoMath.computeEndpoint at distance 2000 along four bearings, and the request goes through
 * MapDataApi. A 200 reply with a body is parsed feature by feature and emitted as that same bean,
 * now filled in. Any other reply is logged and turned into an error.
 */
package app.net.map;

import app.net.ApiClient;
import app.net.api.MapDataApi;
import app.drone.util.GeoMath;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MapDataLoader {
    /**
     * This is built once when the class loads, against its own base URL rather than ApiClient's
     * shared instance, so the app context must be ready by then.
     */
    private static final MapDataApi API = new ApiClient(AppUtils.getContext().getString(R.string.map_data_server_url)).create(MapDataApi.class);

    public static Observable<AAMapDataBean> loadMapData(String apiKey, double currentLat, double currentLng) {
        // 按 0/180/270/90 四个方向各取距离 2000 的点，得到北、南、西、东边界
        double[] d1 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 0);
        double[] d2 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 180);
        double[] d3 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 270);
        double[] d4 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 90);
        // Each endpoint array is read as longitude at index 0 and latitude at index 1, and each
        // edge keeps only the coordinate that moves along its bearing.
        double north = d1[1];
        double south = d2[1];
        double west = d3[0];
        double east = d4[0];
        // The key is prefixed with X-AA-ApiKey and a space, so a key of abc gives the header value
        // X-AA-ApiKey abc.
        return API.fetchMapData("X-AA-ApiKey " + apiKey, north, south, west, east).compose(new ObservableTransformer<Response<AAMapDataBean>, AAMapDataBean>() {
            @Override
            public ObservableSource<AAMapDataBean> apply(Observable<Response<AAMapDataBean>> upstream) {
                // This is flatMap with a result selector: the inner observable carries either the
                // parsed body or an error. The selector below runs only for emitted items, so an
                // error ends the stream without reaching it.
                return upstream.flatMap(new Function<Response<AAMapDataBean>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Response<AAMapDataBean> response) {
                        // Only 200 counts as success; any other 2xx such as 204, or a 200 without
                        // a body, takes the error branch.
                        if (response.code() == 200 && response.body() != null) {
                            Gson gson = new Gson();
                            AAMapDataBean data = response.body();
                            // A null or empty feature list skips parsing but still emits the body.
                            if (!ByteUtils.isEmpty(data.getFeatures())) {
                                for (FeaturesBean bean : data.getFeatures()) {
                                    GeometryBean geometryBean = bean.getGeometry();
                                    // Features without geometry stay in the list, unparsed.
                                    if (geometryBean == null) {
                                        continue;
                                    }
                                    if ("Point".equals(geometryBean.getType())) {
                                        // 单个点：[经度, 纬度]
                                        Type coordinatesType = new TypeToken<List<Double>>() {

                                        }.getType();
                                        // The raw coordinates are turned back into text and parsed
                                        // again. A point is [lng, lat], so [11.5, 48.1] gives
                                        // LngLat(11.5, 48.1). Nothing here is caught, so malformed
                                        // point data ends the stream with an error.
                                        List<Double> coordinates = gson.fromJson(geometryBean.getCoordinates().toString(), coordinatesType);
                                        double singleLng = coordinates.get(0);
                                        double singleLat = coordinates.get(1);
                                        geometryBean.setSingle(new LngLat(singleLng, singleLat));

                                    } else if ("Polygon".equals(geometryBean.getType())) {
                                        try {
                                            // 多边形：由若干个点列表组成
                                            Type coordinatesType = new TypeToken<List<List<List<Double>>>>() {

                                            }.getType();

                                            // A polygon is a list of rings, each a list of [lng,
                                            // lat] pairs, so [[[11,48],[12,48],[12,49],[11,48]]]
                                            // gives one ring of four LngLat. Any parse failure
                                            // skips only this feature and leaves its rings unset.
                                            List<List<List<Double>>> coordinates = gson.fromJson(geometryBean.getCoordinates().toString(), coordinatesType);
                                            List<List<LngLat>> rings = new ArrayList<>();
                                            List<LngLat> points;
                                            for (List<List<Double>> ring : coordinates) {
                                                points = new ArrayList<>();
                                                for (List<Double> point : ring) {
                                                    double singleLng = point.get(0);
                                                    double singleLat = point.get(1);
                                                    points.add(new LngLat(singleLng, singleLat));

                                                }
                                                rings.add(points);
                                            }
                                            geometryBean.setMMultiple(rings);
                                        } catch (Exception e) {
                                            LogUtils.logInfo("Polygon 结构不正常不解析", bean.getId());
                                            continue;
                                        }
                                    } else if ("LineString".equals(geometryBean.getType())) {

                                        Type coordinatesType = new TypeToken<List<List<Double>>>() {

                                        }.getType();
                                        // The check below looks only at the first point. A first
                                        // point with a third value such as altitude skips the
                                        // feature, while an empty list makes get(0) throw, which
                                        // nothing here catches.
                                        List<List<Double>> coordinates = gson.fromJson(geometryBean.getCoordinates().toString(), coordinatesType);

                                        // 每个点必须是两个值
                                        if (coordinates.get(0).size() != 2) {
                                            LogUtils.logInfo("LineString 结构不正常不解析", bean.getId());
                                            continue;
                                        }

                                        List<LngLat> points = new ArrayList<>();
                                        for (List<Double> point : coordinates) {
                                            double singleLng = point.get(0);
                                            double singleLat = point.get(1);
                                            points.add(new LngLat(singleLng, singleLat));
                                        }

                                        geometryBean.setMultiple(points);

                                    } else {
                                        // Other types, such as MultiPolygon, are kept unparsed
                                        // after a warning.
                                        LogUtils.logWarning("不解析");
                                    }
                                }
                            }

                            // The features were changed in place, so the emitted object is the
                            // response body itself.
                            return Observable.just(data);
                        } else {
                            // Retrofit leaves the body null for non-2xx replies, so the logged
                            // detail is usually empty and subscribers see only the generic
                            // message.
                            String info = String.format("请求失败：%s", response.body()==null ? "" : response.body().toString());
                            FileLogger.log(info);
                            LogUtils.logError(info);
                            return Observable.error(new RuntimeException("Request error"));
                        }
                    }
                }, new BiFunction<Response<AAMapDataBean>, Object, AAMapDataBean>() {
                    @Override
                    public AAMapDataBean apply(Response<AAMapDataBean> response, Object o) {
                        // Returns the same body instance that the inner step emitted, with its
                        // geometry already filled in.
                        return response.body();
                    }
                });
            }
        });
    }
}

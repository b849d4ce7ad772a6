package app.net.map;

import app.net.ApiClient;
import app.net.api.MapDataApi;
import app.drone.util.GeoMath;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import c.c.b.f_2;
import c.c.b.z.a_2;

import d.a.i;
import d.a.j;
import d.a.k;
import d.a.r.b_2;
import d.a.r.e_2;

import h.t;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MapDataLoader {
    private static final MapDataApi API = ApiClient.getInstance().create(MapDataApi.class);

    public static i<AAMapDataBean> loadMapData(String apiKey, double currentLat, double currentLng) {
        // 按 0/180/270/90 四个方向各取距离 2000 的点，得到北、南、西、东边界
        double[] d1 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 0);
        double[] d2 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 180);
        double[] d3 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 270);
        double[] d4 = GeoMath.computeEndpoint(currentLat, currentLng, 2000, 90);
        double north = d1[1];
        double south = d2[1];
        double west = d3[0];
        double east = d4[0];
        return API.fetchMapData("X-AA-ApiKey " + apiKey, north, south, west, east).g(new k<t<AAMapDataBean>, AAMapDataBean>() {
            @Override
            public j<AAMapDataBean> a(i<t<AAMapDataBean>> upstream) {
                return upstream.n(new e_2<t<AAMapDataBean>, j<?>>() {
                    @Override
                    public j<?> a(t<AAMapDataBean> response) {
                        if (response.b() == 200 && response.a() != null) {
                            f_2 gson = new f_2();
                            AAMapDataBean data = response.a();
                            if (!ByteUtils.isEmpty(data.getFeatures())) {
                                for (FeaturesBean bean : data.getFeatures()) {
                                    GeometryBean geometryBean = bean.getGeometry();
                                    if (geometryBean == null) {
                                        continue;
                                    }
                                    if ("Point".equals(geometryBean.getType())) {
                                        // 单个点：[经度, 纬度]
                                        Type feedType = new a_2<List<Double>>() {

                                        }.e();
                                        List<Double> feedbacks = gson.j(geometryBean.getCoordinates().toString(), feedType);
                                        double singleLng = feedbacks.get(0);
                                        double singleLat = feedbacks.get(1);
                                        geometryBean.setSingle(new LngLat(singleLng, singleLat));

                                    } else if ("Polygon".equals(geometryBean.getType())) {
                                        try {
                                            // 多边形：由若干个点列表组成
                                            Type feedType = new a_2<List<List<List<Double>>>>() {

                                            }.e();

                                            List<List<List<Double>>> feedbacks = gson.j(geometryBean.getCoordinates().toString(), feedType);
                                            List<List<LngLat>> leftStart = new ArrayList<>();
                                            List<LngLat> jumboPoints;
                                            for (List<List<Double>> feed : feedbacks) {
                                                jumboPoints = new ArrayList<>();
                                                for (List<Double> feedSingleLatLngX : feed) {
                                                    double singleLat = feedSingleLatLngX.get(0);
                                                    double singleLng = feedSingleLatLngX.get(1);
                                                    jumboPoints.add(new LngLat(singleLat, singleLng));

                                                }
                                                leftStart.add(jumboPoints);
                                            }
                                            geometryBean.setMMultiple(leftStart);
                                        } catch (Exception e) {
                                            LogUtils.logInfo("Polygon 结构不正常不解析", bean.getId());
                                            continue;
                                        }
                                    } else if ("LineString".equals(geometryBean.getType())) {

                                        Type feedType = new a_2<List<List<Double>>>() {

                                        }.e();
                                        List<List<Double>> feedbacks = gson.j(geometryBean.getCoordinates().toString(), feedType);

                                        // 每个点必须是两个值
                                        if (feedbacks.get(0).size() != 2) {
                                            LogUtils.logInfo("LineString 结构不正常不解析", bean.getId());
                                            continue;
                                        }

                                        List<LngLat> jumboPoints = new ArrayList<>();
                                        for (List<Double> feed : feedbacks) {
                                            double singleLat = feed.get(0);
                                            double singleLng = feed.get(1);
                                            jumboPoints.add(new LngLat(singleLat, singleLng));
                                        }

                                        geometryBean.setMultiple(jumboPoints);

                                    } else {
                                        LogUtils.logWarning("不解析");
                                    }
                                }
                            }

                            return i.v(data);
                        } else {
                            String info = String.format("请求失败：%s", response.a()==null ? "" : response.a().toString());
                            FileLogger.log(info);
                            LogUtils.logError(info);
                            return i.k(new RuntimeException("Request error"));
                        }
                    }
                }, new b_2<t<AAMapDataBean>, Object, AAMapDataBean>() {
                    @Override
                    public AAMapDataBean a(t<AAMapDataBean> response, Object o) {
                        return response.a();
                    }
                });
            }
        });
    }
}

/*
 * Downloads no-fly-zone map data for the phone's last known location and caches it, with a map
 * view shown on the screen. onCreate initializes the map, wires the back button to an exit
 * confirmation, and wires the download button to startDownload. startDownload fetches a license
 * key for the stored drone serial number, then requests map data with that key and the location.
 * Both calls run on an IO thread, and results arrive on the main thread. A successful result is
 * serialized to JSON and written to NoFlyZoneCache with the time and location, an event is posted
 * and the screen closes; failures show a dialog or toast instead.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.drone.util.FlyPreferences;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.remote.model.SghrzKeyBean;
import com.valdelix.macrochip.sj.gps.pro.view.LoadingDialog;

import app.net.error.ApiException;
import app.net.map.MapDataLoader;
import com.core.app.base.BaseActivity;
import app.geofence.NoFlyZoneCache;
import app.license.repository.LicenseKeyRepository;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadNoFlyZoneDataActivity extends BaseActivity {

    /**
     * Assigned and initialized in onCreate; the pause, resume and destroy callbacks below forward
     * to it.
     */
    private CustomMapView mapView;
    /**
     * Created on the first download attempt and reused for later ones. It is dismissed in onError
     * and onComplete, not in onNext.
     */
    private LoadingDialog loadingDialog;

    private void onMapReady() {
        // Invoked from the ready listener set in onCreate; resumes the map in addition to the
        // resume that onResume performs.
        mapView.onResumeMap();
        LogUtils.logDebug("---onMapReady---");
    }

    private void showExitConfirm(View view) {
        // YES closes the activity without downloading. NO has no listener, so it only dismisses
        // the dialog and leaves the screen open.
        new AlertDialog.Builder(this)
                .setTitle("WARNING")
                .setMessage("Are you sure you don't want to update the no fly zone data？")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("NO", null)
                .show();
    }

    private void startDownload(View view) {
        FileLogger.log("download_btn click");
        LocationHelper locationHelper = new LocationHelper(this);
        // Declared final because the anonymous Rx callbacks below capture it. The same fix is used
        // both for the request and for the location stored in the cache, so the cached data and
        // its recorded location match.
        final Location location = locationHelper.getLastKnownLocation();
        // Without a known location the method stops after a toast, and no dialog or request is
        // started.
        if (location == null) {
            showToast(R.string.未知位置);
            return;
        }
        //获取sn
        String sn = FlyPreferences.getInstance().getDroneSerialNumber();
        // An empty serial number skips the whole request chain and only shows a message; the
        // serial is read again for the fetchKey call below.
        if (!TextUtils.isEmpty(sn)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            // flatMap chains the two requests: the map-data call runs only after the key response
            // arrives, and its result or error becomes the stream the observer sees.
            LicenseKeyRepository.fetchKey(FlyPreferences.getInstance().getDroneSerialNumber()).flatMap(new Function<Response<SghrzKeyBean>, ObservableSource<AAMapDataBean>>() {
                @Override
                public ObservableSource<AAMapDataBean> apply(Response<SghrzKeyBean> response) {
                    SghrzKeyBean sghrzKeyBean = response.body();
                    LogUtils.logJson("请求key", sghrzKeyBean);
                    FileLogger.log("请求key bean:" + sghrzKeyBean.toString());
                    // An empty key ends the chain with an ApiException built from the response's
                    // error text and URL. onError turns that into the ERROR dialog, and no map
                    // request is made.
                    if (ByteUtils.isEmpty(sghrzKeyBean.getKey())) {
                        return Observable.error(new ApiException(sghrzKeyBean.getError(), sghrzKeyBean.getUrl()));
                    } else {
                        return MapDataLoader.loadMapData(sghrzKeyBean.getKey(), location.getLongitude(), location.getLatitude());
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AAMapDataBean>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(AAMapDataBean aaMapDataBean) {
                    FileLogger.log("----下载成功————————");
                    LogUtils.logDebug("-----下载成功————————");
                    String json = new Gson().toJson(aaMapDataBean);
                    // Stores the payload as JSON, along with the current wall-clock time in
                    // milliseconds and the longitude and latitude used for the request.
                    NoFlyZoneCache.getInstance().setMapData(json);
                    NoFlyZoneCache.getInstance().setLastUpdateTime(System.currentTimeMillis());
                    NoFlyZoneCache.getInstance().setPhoneLocation(location.getLongitude(), location.getLatitude());
                    FileLogger.log("保存json:" + json);
                    showSuccessToast();
                    // Posts EventMessage(502) on the default EventBus and then closes the screen;
                    // the loading dialog is left for onComplete to dismiss.
                    EventBus.getDefault().post(new EventMessage(502));
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    loadingDialog.dismiss();
                    LogUtils.logException(e);
                    FileLogger.log("onError:" + e.toString());
                    // ApiException errors, including the empty-key case above, get a dialog. OK
                    // closes the screen. HELP opens apiException.getErrorCode() as a URI with
                    // ACTION_VIEW when it is non-empty, and otherwise only dismisses; either way
                    // the screen stays open.
                    if (e instanceof ApiException) {
                        final ApiException apiException = (ApiException) e;
                        new AlertDialog.Builder(DownloadNoFlyZoneDataActivity.this)
                                .setTitle("ERROR")
                                .setMessage(apiException.getMessage())
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("HELP", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String helpUrl = apiException.getErrorCode();
                                        if (!ByteUtils.isEmpty(helpUrl)) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri uri = Uri.parse(helpUrl);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // Other errors only show a toast and leave the screen open. Any
                        // RuntimeException swaps in the parameter-error string, while checked
                        // exceptions such as IOException keep the layout's default text.
                        boolean isParamError = e instanceof RuntimeException;
                        showErrorToast(isParamError);
                    }
                }

                @Override
                public void onComplete() {
                    // Ends the loading state after a successful stream; onNext has already called
                    // finish by then, so this only closes the dialog.
                    loadingDialog.dismiss();
                }
            });
        } else {
            showMessage("Unknown serial number");
        }
    }

    private void showSuccessToast() {
        // Uses a custom layout, centered on screen, for a long duration instead of the standard
        // text toast.
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_loading_success, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showErrorToast(boolean isParamError) {
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_loading_error, null);
        // Only the parameter-error case replaces the text; otherwise the layout's own message_tv
        // text is shown.
        if (isParamError) {
            TextView messageTv = view.findViewById(R.id.message_tv);
            messageTv.setText(R.string.参数错误);
        }
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showToast(int stringResId) {
        Toast t = Toast.makeText(this, stringResId, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_download_no_fly_zone_data);
        mapView = findViewById(R.id.map_view);
        mapView.init(this);
        // mapView is assigned and initialized here, before onResume and the other lifecycle
        // methods below forward to it.
        mapView.setOnMapReadyListener(() -> {
            onMapReady();
        });

        findViewById(R.id.back_btn).setOnClickListener(view -> {
            showExitConfirm(view);
        });

        findViewById(R.id.download_btn).setOnClickListener(view -> {
            startDownload(view);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroyMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResumeMap();
    }
}

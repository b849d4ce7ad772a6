/*
 * Shows totals over all stored flight records: flight count, total time, summed distance, top
 * speed, top distance, top height and the number of distinct places. onViewCreated binds the views
 * and reads every record through FlyRecordStore. It folds the records into the sum and maximum
 * fields, then calls refreshUnits to format distance and speed for the unit preference. When the
 * fragment becomes visible again, onHiddenChanged reformats the stored fields without querying the
 * database again. Two buttons open the flight log screen and the plane search screen.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.drone.core.R;
import app.drone.core.db.FlyRecordStore;
import app.drone.util.FlyPreferences;
import app.drone.util.UnitConverter;

import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.ArrayList;
import java.util.List;

public class FlightSummaryFragment extends Fragment {

    private FlyRecordStore dbFlyStore;

    private List<FlyInfoBean> flyRecordList;

    /**
     * 总耗时 s
     */
    private int totalFlyTime = 0;

    /**
     * 累计里程 m
     */
    private float totalFlyMileage = 0.00f;

    /**
     * 最大空速  m/s
     */
    private float maxFlySpeed = 0.00f;

    /**
     * 最大距离 m
     */
    private float maxFlyDistance = 0.00f;

    /**
     * 最大高度 m
     */
    private float maxFlyHigh = 0.00f;

    TextView tvFlightTotalTime;
    TextView tvFlightTotalMileage;
    TextView tvFlightTotalTimes;
    TextView tvFlightMaxDistance;
    TextView tvFlightMaxHigh;
    TextView tvFlightMaxSpeed;
    Button btnReadFlightLogs;
    TextView tvFlightTotalPlaces;
    Button btnSeekPlane;

    // Unit 5 shows feet, unit 15 shows km/h, any other unit metres and m/s
    private void refreshUnits(){
        // The preference is read on every call rather than kept, so a unit changed elsewhere shows
        // up the next time the fragment is unhidden. The fields stay in metres and m/s; conversion
        // happens only for display.
        int unit = FlyPreferences.getInstance().getUnit();
        if (unit == 5) {
            tvFlightTotalMileage.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(totalFlyMileage)));
            tvFlightMaxDistance.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(maxFlyDistance)));
            tvFlightMaxHigh.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(maxFlyHigh)));
            tvFlightMaxSpeed.setText(UnitConverter.formatWithFloat("%s ft/s", UnitConverter.toFeet(maxFlySpeed)));
        }else if(unit == 15){
            tvFlightTotalMileage.setText(UnitConverter.formatWithFloat("%s m", totalFlyMileage));
            tvFlightMaxDistance.setText(UnitConverter.formatWithFloat("%s m", maxFlyDistance));
            tvFlightMaxHigh.setText(UnitConverter.formatWithFloat("%s m", maxFlyHigh));
            tvFlightMaxSpeed.setText(UnitConverter.formatWithFloat("%s km/h", UnitConverter.toKilometersPerHour(maxFlySpeed)));
        } else{
            tvFlightTotalMileage.setText(UnitConverter.formatWithFloat("%s m", totalFlyMileage));
            tvFlightMaxDistance.setText(UnitConverter.formatWithFloat("%s m", maxFlyDistance));
            tvFlightMaxHigh.setText(UnitConverter.formatWithFloat("%s m", maxFlyHigh));
            tvFlightMaxSpeed.setText(UnitConverter.formatWithFloat("%s m/s", maxFlySpeed));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_summary, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This only runs when the fragment is shown. It reuses the sums from onViewCreated, so no
        // records are reloaded.
        if(!hidden){
            refreshUnits();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvFlightTotalTime = view.findViewById(R.id.textview_flight_total_time);
        tvFlightTotalMileage = view.findViewById(R.id.textview_flight_total_mileage);
        tvFlightTotalTimes = view.findViewById(R.id.textview_flight_total_times);
        tvFlightMaxDistance = view.findViewById(R.id.textview_flight_max_distance);
        tvFlightMaxHigh = view.findViewById(R.id.textview_flight_max_height);
        tvFlightMaxSpeed = view.findViewById(R.id.textview_flight_max_speed);
        btnReadFlightLogs = view.findViewById(R.id.button_read_flight_log);
        tvFlightTotalPlaces = view.findViewById(R.id.textview_flight_total_places);
        btnSeekPlane = view.findViewById(R.id.button_look_for_plane);

        // Sums and maxima start from zero for each view, so a recreated view does not add them up
        // again.
        totalFlyTime = 0;
        totalFlyMileage = maxFlySpeed = maxFlyDistance = maxFlyHigh = 0.00f;
        dbFlyStore = new FlyRecordStore(getContext());
        // Every record is reloaded each time the view is created. The list is only read here.
        flyRecordList = dbFlyStore.getRecords();
        // With no records, refreshUnits is not called. The count, time, mileage, distance, height
        // and speed views keep their layout text, and only the places line is filled in, with 0.
        if (!flyRecordList.isEmpty()) {
            // The flight count is the number of stored records.
            tvFlightTotalTimes.setText(String.format("%s", flyRecordList.size()));

            // Holds distinct non-empty addresses. contains is an exact string match, so addresses
            // "A", "", "A", "B" give a count of 2.
            List<String> places = new ArrayList<>();
            // Mileage adds up each record's maximum distance. Speed, distance and height keep the
            // largest value seen, using a strict comparison, so they stay at 0 unless some record
            // is higher.
            for (FlyInfoBean detailBean : flyRecordList) {
                // -------- 飞行总时间
                totalFlyTime += detailBean.getFlightDuration();

                // -------- 累计里程
                totalFlyMileage += detailBean.getMaxDistance();

                // --------最大空速
                if (maxFlySpeed < detailBean.getMaxSpeed()) {
                    maxFlySpeed = detailBean.getMaxSpeed();
                }

                // --------最大距离
                if (maxFlyDistance < detailBean.getMaxDistance()) {
                    maxFlyDistance = detailBean.getMaxDistance();
                }

                // --------最大高度
                if (maxFlyHigh < detailBean.getMaxAltitude()) {
                    maxFlyHigh = detailBean.getMaxAltitude();
                }

                // --------飞过的地点
                if (!TextUtils.isEmpty(detailBean.getAddress())) {
                    if (!places.contains(detailBean.getAddress())) {
                        places.add(detailBean.getAddress());
                    }
                }

            }
            // The duration sum is in seconds, and dividing by 60.0f keeps the fraction. For
            // example, 150 s becomes 2.5 min.
            float time = totalFlyTime / 60.0f;
            tvFlightTotalTime.setText(UnitConverter.formatWithFloat("%s min", time));
            // The string resource is a format pattern that receives the distinct place count.
            tvFlightTotalPlaces.setText(String.format(getString(R.string.flight_total_places), places.size()));

            // This is called only after the loop, so the unit views show the finished sums and
            // maxima.
            refreshUnits();

        } else {
            tvFlightTotalPlaces.setText(String.format(getString(R.string.flight_total_places), 0));
        }

        btnReadFlightLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the flight log activity with no extras.
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        btnSeekPlane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the plane search activity with no extras.
                Intent intent = new Intent(getContext(), SeekPlaneActivity.class);
                startActivity(intent);
            }
        });
    }

}

package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ViewIds;
import app.drone.FlightActivity;
import app.drone.util.FlyPreferences;

import com.sj.baselibrary.model.ZoneSetting;

/**
 * Toggles which airspace and facility zone types are shown. Each switch maps to one ZoneSetting
 * flag, and every change is saved at once.
 */
public class AirspaceZoneFragment extends Fragment {
    private Switch aerodromeSwitch;
    private Switch gliderportSwitch;
    private Switch heliportSwitch;
    private Switch seaplaneSwitch;
    private Switch airportTrafficSwitch;
    private Switch controlAreaSwitch;
    private Switch controlZoneSwitch;
    private Switch dangerousSwitch;
    private Switch navigationWarningSwitch;
    private Switch noDroneSwitch;
    private Switch prohibitedSwitch;
    private Switch restrictedSwitch;
    private Switch militarySwitch;
    private Switch powerPlantSwitch;
    private Switch generatorSwitch;
    private Switch powerLineSwitch;
    private Switch hospitalSwitch;
    private Switch prisonSwitch;
    private Button confirmButton;
    private ZoneSetting zoneSetting;

    /**
     * One listener serves all eighteen switches and dispatches on view id. An id not listed still
     * re-saves the unchanged setting.
     */
    private void bindSwitches() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if (id == ViewIds.aerodromeSwitch) {
                    zoneSetting.setShowAerodrome(isChecked);
                } else if (id == ViewIds.gliderportSwitch) {
                    zoneSetting.setShowGliderport(isChecked);
                } else if (id == ViewIds.heliportSwitch) {
                    zoneSetting.setShowHeliport(isChecked);
                } else if (id == ViewIds.seaplaneSwitch) {
                    zoneSetting.setShowSeaplane(isChecked);
                } else if (id == ViewIds.airportTrafficSwitch) {
                    zoneSetting.setShowAirportTrafficZone(isChecked);
                } else if (id == ViewIds.controlAreaSwitch) {
                    zoneSetting.setShowControlArea(isChecked);
                } else if (id == ViewIds.controlZoneSwitch) {
                    zoneSetting.setShowControlZone(isChecked);
                } else if (id == ViewIds.dangerousSwitch) {
                    zoneSetting.setShowDangerous(isChecked);
                } else if (id == ViewIds.navigationWarningSwitch) {
                    zoneSetting.setShowNavigationWarning(isChecked);
                } else if (id == ViewIds.noDroneSwitch) {
                    zoneSetting.setShowNoDroneAllowed(isChecked);
                } else if (id == ViewIds.prohibitedSwitch) {
                    zoneSetting.setShowProhibitedArea(isChecked);
                } else if (id == ViewIds.restrictedSwitch) {
                    zoneSetting.setShowRestrictedArea(isChecked);
                } else if (id == ViewIds.militarySwitch) {
                    zoneSetting.setShowMilitary(isChecked);
                } else if (id == ViewIds.powerPlantSwitch) {
                    zoneSetting.setShowPowerPlant(isChecked);
                } else if (id == ViewIds.powerLineSwitch) {
                    zoneSetting.setShowPowerLine(isChecked);
                } else if (id == ViewIds.generatorSwitch) {
                    zoneSetting.setShowGenerator(isChecked);
                } else if (id == ViewIds.hospitalSwitch) {
                    zoneSetting.setShowHospital(isChecked);
                } else if (id == ViewIds.prisonSwitch) {
                    zoneSetting.setShowPrison(isChecked);
                }

                // The whole ZoneSetting object is written back on every single toggle, so no
                // separate save step exists.
                FlyPreferences.getInstance().setZoneSetting(zoneSetting);
            }
        };

        aerodromeSwitch.setOnCheckedChangeListener(listener);
        gliderportSwitch.setOnCheckedChangeListener(listener);
        heliportSwitch.setOnCheckedChangeListener(listener);
        seaplaneSwitch.setOnCheckedChangeListener(listener);
        airportTrafficSwitch.setOnCheckedChangeListener(listener);
        controlAreaSwitch.setOnCheckedChangeListener(listener);
        controlZoneSwitch.setOnCheckedChangeListener(listener);
        dangerousSwitch.setOnCheckedChangeListener(listener);
        navigationWarningSwitch.setOnCheckedChangeListener(listener);
        noDroneSwitch.setOnCheckedChangeListener(listener);
        prohibitedSwitch.setOnCheckedChangeListener(listener);
        restrictedSwitch.setOnCheckedChangeListener(listener);
        militarySwitch.setOnCheckedChangeListener(listener);
        powerPlantSwitch.setOnCheckedChangeListener(listener);
        powerLineSwitch.setOnCheckedChangeListener(listener);
        generatorSwitch.setOnCheckedChangeListener(listener);
        hospitalSwitch.setOnCheckedChangeListener(listener);
        prisonSwitch.setOnCheckedChangeListener(listener);
        // Confirm saves nothing. It hands the click to the parent fragment and FlightActivity, and
        // the casts throw if the fragment is hosted elsewhere.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((androidx.fragment.app.DialogFragment) getParentFragment()).dismiss();
                ((FlightActivity) getActivity()).callBackClick(view);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.airspaceZoneFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aerodromeSwitch = view.findViewById(ViewIds.aerodromeSwitch);
        gliderportSwitch = view.findViewById(ViewIds.gliderportSwitch);
        heliportSwitch = view.findViewById(ViewIds.heliportSwitch);
        seaplaneSwitch = view.findViewById(ViewIds.seaplaneSwitch);
        airportTrafficSwitch = view.findViewById(ViewIds.airportTrafficSwitch);
        controlAreaSwitch = view.findViewById(ViewIds.controlAreaSwitch);
        controlZoneSwitch = view.findViewById(ViewIds.controlZoneSwitch);
        dangerousSwitch = view.findViewById(ViewIds.dangerousSwitch);
        navigationWarningSwitch = view.findViewById(ViewIds.navigationWarningSwitch);
        noDroneSwitch = view.findViewById(ViewIds.noDroneSwitch);
        prohibitedSwitch = view.findViewById(ViewIds.prohibitedSwitch);
        restrictedSwitch = view.findViewById(ViewIds.restrictedSwitch);
        militarySwitch = view.findViewById(ViewIds.militarySwitch);
        powerPlantSwitch = view.findViewById(ViewIds.powerPlantSwitch);
        powerLineSwitch = view.findViewById(ViewIds.powerLineSwitch);
        generatorSwitch = view.findViewById(ViewIds.generatorSwitch);
        hospitalSwitch = view.findViewById(ViewIds.hospitalSwitch);
        prisonSwitch = view.findViewById(ViewIds.prisonSwitch);
        confirmButton = view.findViewById(ViewIds.confirmButton);
        // Switches are restored from the stored setting before any listener is attached, so
        // restoring them writes nothing back.
        zoneSetting = FlyPreferences.getInstance().getZoneSetting();
        aerodromeSwitch.setChecked(zoneSetting.isShowAerodrome());
        gliderportSwitch.setChecked(zoneSetting.isShowGliderport());
        heliportSwitch.setChecked(zoneSetting.isShowHeliport());
        seaplaneSwitch.setChecked(zoneSetting.isShowSeaplane());
        airportTrafficSwitch.setChecked(zoneSetting.isShowAirportTrafficZone());
        controlAreaSwitch.setChecked(zoneSetting.isShowControlArea());
        controlZoneSwitch.setChecked(zoneSetting.isShowControlZone());
        dangerousSwitch.setChecked(zoneSetting.isShowDangerous());
        navigationWarningSwitch.setChecked(zoneSetting.isShowNavigationWarning());
        noDroneSwitch.setChecked(zoneSetting.isShowNoDroneAllowed());
        prohibitedSwitch.setChecked(zoneSetting.isShowProhibitedArea());
        restrictedSwitch.setChecked(zoneSetting.isShowRestrictedArea());
        militarySwitch.setChecked(zoneSetting.isShowMilitary());
        powerPlantSwitch.setChecked(zoneSetting.isShowPowerPlant());
        powerLineSwitch.setChecked(zoneSetting.isShowPowerLine());
        generatorSwitch.setChecked(zoneSetting.isShowGenerator());
        hospitalSwitch.setChecked(zoneSetting.isShowHospital());
        prisonSwitch.setChecked(zoneSetting.isShowPrison());
        // Binding last matters: binding first would make each setChecked above trigger one save
        // per switch.
        bindSwitches();
    }
}

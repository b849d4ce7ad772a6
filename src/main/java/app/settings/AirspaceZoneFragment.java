/*
 * Lets the user pick which airspace and ground-hazard zone categories are shown, keeping one
 * ZoneSetting object in step with eighteen switches. onViewCreated finds the views, loads the
 * ZoneSetting from FlyPreferences, sets each switch from its stored flag, and only then calls
 * bindSwitches. From then on every toggle goes through one shared listener. That listener sets the
 * matching flag and writes the whole object back, so preferences change at once with no separate
 * save step. The confirm button closes the enclosing dialog and hands the click to the hosting
 * activity.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.drone.FlightActivity;
import app.drone.util.FlyPreferences;

import com.sj.baselibrary.model.ZoneSetting;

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
    /**
     * Loaded in onViewCreated and changed in place by every switch toggle; it is null until the
     * view exists, so no listener may be attached before that load.
     */
    private ZoneSetting zoneSetting;

    /**
     * Assumes onViewCreated has already set every switch field and zoneSetting; otherwise the
     * first setOnCheckedChangeListener call fails on a null field.
     */
    private void bindSwitches() {
        // One listener serves all the switches and tells them apart by view id, so a new switch
        // needs both a branch here and its own registration below.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An id that matches no branch changes no flag but still reaches the save below,
                // which stores the unchanged setting again.
                int id = buttonView.getId();
                if (id == DrawableIds.aerodromeSwitch) {
                    zoneSetting.setShowAerodrome(isChecked);
                } else if (id == DrawableIds.gliderportSwitch) {
                    zoneSetting.setShowGliderport(isChecked);
                } else if (id == DrawableIds.heliportSwitch) {
                    zoneSetting.setShowHeliport(isChecked);
                } else if (id == DrawableIds.seaplaneSwitch) {
                    zoneSetting.setShowSeaplane(isChecked);
                } else if (id == DrawableIds.airportTrafficSwitch) {
                    zoneSetting.setShowAirportTrafficZone(isChecked);
                } else if (id == DrawableIds.controlAreaSwitch) {
                    zoneSetting.setShowControlArea(isChecked);
                } else if (id == DrawableIds.controlZoneSwitch) {
                    zoneSetting.setShowControlZone(isChecked);
                } else if (id == DrawableIds.dangerousSwitch) {
                    zoneSetting.setShowDangerous(isChecked);
                } else if (id == DrawableIds.navigationWarningSwitch) {
                    zoneSetting.setShowNavigationWarning(isChecked);
                } else if (id == DrawableIds.noDroneSwitch) {
                    zoneSetting.setShowNoDroneAllowed(isChecked);
                } else if (id == DrawableIds.prohibitedSwitch) {
                    zoneSetting.setShowProhibitedArea(isChecked);
                } else if (id == DrawableIds.restrictedSwitch) {
                    zoneSetting.setShowRestrictedArea(isChecked);
                } else if (id == DrawableIds.militarySwitch) {
                    zoneSetting.setShowMilitary(isChecked);
                } else if (id == DrawableIds.powerPlantSwitch) {
                    zoneSetting.setShowPowerPlant(isChecked);
                } else if (id == DrawableIds.powerLineSwitch) {
                    zoneSetting.setShowPowerLine(isChecked);
                } else if (id == DrawableIds.generatorSwitch) {
                    zoneSetting.setShowGenerator(isChecked);
                } else if (id == DrawableIds.hospitalSwitch) {
                    zoneSetting.setShowHospital(isChecked);
                } else if (id == DrawableIds.prisonSwitch) {
                    zoneSetting.setShowPrison(isChecked);
                }

                // The entire ZoneSetting is saved on each single toggle; for example, turning off
                // the hospital switch sets that one flag and stores all eighteen values again.
                FlyPreferences.getInstance().setZoneSetting(zoneSetting);
            }
        };

        // Registration happens only after the initial setChecked calls in onViewCreated, so only
        // user changes, or later code changes, reach the listener.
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
        // Closing the dialog and then forwarding the click relies on the parent fragment being a
        // DialogFragment and the activity being FlightActivity; in any other host the casts throw
        // ClassCastException.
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
        aerodromeSwitch = view.findViewById(DrawableIds.aerodromeSwitch);
        gliderportSwitch = view.findViewById(DrawableIds.gliderportSwitch);
        heliportSwitch = view.findViewById(DrawableIds.heliportSwitch);
        seaplaneSwitch = view.findViewById(DrawableIds.seaplaneSwitch);
        airportTrafficSwitch = view.findViewById(DrawableIds.airportTrafficSwitch);
        controlAreaSwitch = view.findViewById(DrawableIds.controlAreaSwitch);
        controlZoneSwitch = view.findViewById(DrawableIds.controlZoneSwitch);
        dangerousSwitch = view.findViewById(DrawableIds.dangerousSwitch);
        navigationWarningSwitch = view.findViewById(DrawableIds.navigationWarningSwitch);
        noDroneSwitch = view.findViewById(DrawableIds.noDroneSwitch);
        prohibitedSwitch = view.findViewById(DrawableIds.prohibitedSwitch);
        restrictedSwitch = view.findViewById(DrawableIds.restrictedSwitch);
        militarySwitch = view.findViewById(DrawableIds.militarySwitch);
        powerPlantSwitch = view.findViewById(DrawableIds.powerPlantSwitch);
        powerLineSwitch = view.findViewById(DrawableIds.powerLineSwitch);
        generatorSwitch = view.findViewById(DrawableIds.generatorSwitch);
        hospitalSwitch = view.findViewById(DrawableIds.hospitalSwitch);
        prisonSwitch = view.findViewById(DrawableIds.prisonSwitch);
        confirmButton = view.findViewById(DrawableIds.confirmButton);
        // The setting is read once per view creation, so changes made elsewhere while this view is
        // alive are not picked up until the view is recreated.
        zoneSetting = FlyPreferences.getInstance().getZoneSetting();
        // Switches take their stored flags before any listener exists, so restoring state here
        // does not trigger a save.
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
        // Must stay last: binding before the setChecked calls above would make each restored
        // switch that changes state fire the listener and write preferences during setup.
        bindSwitches();
    }
}

/*
 * A full-screen DialogFragment whose child FragmentManager holds one page per tab, tagged "page"
 * plus the tab index. showPage hides every other page, adds the chosen page or shows it again, and
 * then marks the chosen tab's background. Page 0 is shown when the view is created, and dismissal
 * is passed on to an optional listener.
 */
package com.sj.baselibrary.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.maginon.maginonairgps.R;

import app.settings.AirspaceZoneFragment;
import app.settings.ControlPanelFragment;
import app.settings.FlightSummaryFragment;
import app.settings.LimitSettingsFragment;
import app.settings.ModeSwitchFragment;
import app.settings.SettingsFragment;

/**
 * The settings dialog of the flight screen: a row of tabs over the settings pages. A page is added
 * the first time its tab is picked and then only hidden and shown again, so the pages that redraw
 * on onHiddenChanged see the unit changed on another page.
 */
public class SettingsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Order matters: a tab's index here is the index that newPage and the page tag use.
     */
    private static final int[] TABS = {R.id.tab_settings, R.id.tab_limit, R.id.tab_mode,
            R.id.tab_panel, R.id.tab_zone, R.id.tab_summary};

    private SettingsDismissListener dismissListener;
    private View rootView;

    public interface SettingsDismissListener {
        void onDismiss();
    }

    public void setDismissListener(SettingsDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        for (int id : TABS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // After recreation the child manager restores pages with their tags, so showPage finds
        // page0 instead of adding a second one.
        showPage(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once the dialog window exists, to stretch it over the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TABS.length; i++) {
            // The ids are distinct, so at most one tab matches.
            if (TABS[i] == view.getId()) {
                showPage(i);
            }
        }
    }

    private Fragment newPage(int index) {
        switch (index) {
            case 1:
                return new LimitSettingsFragment();
            case 2:
                return new ModeSwitchFragment();
            case 3:
                return new ControlPanelFragment();
            case 4:
                return new AirspaceZoneFragment();
            case 5:
                return new FlightSummaryFragment();
            default:
                // Index 0, and any index outside 1 to 5, falls here.
                return new SettingsFragment();
        }
    }

    private void showPage(int index) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Null until the tab is first picked.
        Fragment page = manager.findFragmentByTag("page" + index);
        for (Fragment other : manager.getFragments()) {
            // Every other page is hidden, so only one is visible at a time. Picking tab 2 for the
            // first time hides page0 and adds page2.
            if (other != page) {
                transaction.hide(other);
            }
        }
        if (page == null) {
            transaction.add(R.id.settings_container, newPage(index), "page" + index);
        } else {
            transaction.show(page);
        }
        // commitNow applies the change at once, so a quick second click already finds the page by
        // its tag and does not add it again.
        transaction.commitNow();
        for (int i = 0; i < TABS.length; i++) {
            // All backgrounds are reset on every switch, so only the chosen tab looks selected.
            rootView.findViewById(TABS[i]).setBackgroundResource(i == index ? R.drawable.bg_mode_selected : R.drawable.bg_mode_normal);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after super, so the dialog is already dismissed when the listener runs.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}

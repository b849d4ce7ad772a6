/*
 * Edits three flight limits, a distance and two altitudes, with a beginner switch that locks them
 * to preset values. Each SeekBar stores progress as an offset from its minimum, so the real value
 * is progress plus min and the bar's max is max minus min. Readouts and summaries are shown in
 * metres or, when the unit preference is 5, converted to feet and truncated to int. loadSettings
 * sets the ranges and restores stored values before bindListeners attaches handlers, so setup does
 * not trigger them. The send button pushes the current values to FlightLimitController and shows a
 * progress dialog until a type 103 event arrives, which also hides the button again.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.StringRes;
import app.drone.DroneApp;
import app.drone.util.FlightLimitController;
import app.drone.util.FlyPreferences;
import app.drone.util.ModelChecker;
import app.drone.util.UnitConverter;

import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LimitSettingsFragment extends Fragment {
    Switch limitSwitch;
    TextView rangeSummary;
    SeekBar firstSeekBar;
    TextView firstValueText;
    SeekBar secondSeekBar;
    TextView secondValueText;
    TextView secondSummary;
    SeekBar thirdSeekBar;
    TextView thirdValueText;
    TextView thirdSummary;
    Button sendButton;
    TextView footerText;

    /**
     * Static, so every instance of this fragment shares the ranges; loadSettings reassigns them on
     * each view creation, and the first maximum depends on the connected model.
     */
    private static int firstSeekMin = 20;
    private static int firstSeekMax = 1500;
    private static int secondSeekMin = 10;
    private static int secondSeekMax = 120;
    private static int thirdSeekMin = 10;
    private static int thirdSeekMax = 120;

    /**
     * Recomputed from the unit preference in onViewCreated and in refreshLabels; the listeners
     * read it to choose the unit of each readout.
     */
    private boolean imperialUnits = false;
    private FlyPreferences settings = FlyPreferences.getInstance();
    /**
     * Created on the first send and cleared in onDestroyView, so a later view builds a new one
     * from its own context.
     */
    private ProgressDialog progressDialog;

    /**
     * Turns bar progress into the metric value by adding the minimum; for example, progress 280
     * with a minimum of 20 gives 300. These are the values the send button passes on, not the feet
     * shown in the labels.
     */
    private int firstSeekValue() {
        return firstSeekBar.getProgress() + firstSeekMin;
    }

    private int secondSeekValue() {
        return secondSeekBar.getProgress() + secondSeekMin;
    }

    private int thirdSeekValue() {
        return thirdSeekBar.getProgress() + thirdSeekMin;
    }

    private void bindListeners() {
        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on disables the bars and forces 30, 30 and 20. Since the
                // listeners are attached by then, these setProgress calls also run the seek
                // listener, which shows the send button.
                if (isChecked) {
                    firstSeekBar.setEnabled(false);
                    secondSeekBar.setEnabled(false);
                    thirdSeekBar.setEnabled(false);
                    firstSeekBar.setProgress(30 - firstSeekMin);
                    secondSeekBar.setProgress(30 - secondSeekMin);
                    thirdSeekBar.setProgress(20 - secondSeekMin);
                    firstValueText.setText(String.valueOf(imperialUnits ? (int) UnitConverter.toFeet(30) : 30));
                    secondValueText.setText(String.valueOf(imperialUnits ? (int) UnitConverter.toFeet(30) : 30));
                    thirdValueText.setText(String.valueOf(imperialUnits ? (int) UnitConverter.toFeet(20) : 20));
                    return;
                }

                LogUtils.log("---onCheckedChanged--");
                // Turning the switch off needs confirmation in a dialog that back or an outside
                // touch cannot dismiss; cancelling re-checks the switch, which re-runs the branch
                // above and restores the preset values.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setMessage(getString(StringRes.noviceOffMessage));
                builder.setNegativeButton(getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        limitSwitch.setChecked(true);
                    }
                });
                builder.setPositiveButton(getString(StringRes.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only confirming enables the bars; their values stay at the presets until
                        // the user moves them.
                        firstSeekBar.setEnabled(true);
                        secondSeekBar.setEnabled(true);
                        thirdSeekBar.setEnabled(true);
                    }
                });
                builder.show();
            }
        });

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves all three bars and branches on the view id; each readout is
                // recomputed from the progress passed in.
                int id = seekBar.getId();
                if (id == DrawableIds.firstSeekBar) {
                    int value = imperialUnits
                        ? (int) UnitConverter.toFeet(firstSeekMin + progress)
                        : firstSeekMin + progress;
                    firstValueText.setText(String.valueOf(value));
                } else if (id == DrawableIds.secondSeekBar) {
                    int value = imperialUnits
                        ? (int) UnitConverter.toFeet(secondSeekMin + progress)
                        : secondSeekMin + progress;
                    secondValueText.setText(String.valueOf(value));
                } else if (id == DrawableIds.thirdSeekBar) {
                    // The third value may not exceed the second one
                    if (imperialUnits) {
                        if (progress <= secondSeekBar.getProgress()) {
                            thirdValueText.setText(String.valueOf((int) UnitConverter.toFeet(thirdSeekMin + progress)));
                            sendButton.setVisibility(View.VISIBLE);
                            return;
                        }

                        // This setProgress call re-enters the listener with the clamped progress,
                        // which then takes the in-range branch above.
                        thirdSeekBar.setProgress(secondSeekBar.getProgress());
                        thirdValueText.setText(String.valueOf((int) UnitConverter.toFeet(secondSeekBar.getProgress() + thirdSeekMin)));
                        sendButton.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (progress <= secondSeekBar.getProgress()) {
                        thirdValueText.setText(String.valueOf(thirdSeekMin + progress));
                        sendButton.setVisibility(View.VISIBLE);
                        return;
                    }

                    thirdSeekBar.setProgress(secondSeekBar.getProgress());
                    thirdValueText.setText(String.valueOf(secondSeekBar.getProgress() + thirdSeekMin));
                }

                // Any change, whether by the user or by code after the listeners are bound,
                // reveals the send button.
                sendButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Moving the second bar never moves the third in onProgressChanged, so releasing
                // either altitude bar applies the clamp here; for example, lowering the second to
                // 30 while the third is at 50 pulls the third down to 30.
                int id = seekBar.getId();
                if ((id == DrawableIds.secondSeekBar || id == DrawableIds.thirdSeekBar)
                    && thirdSeekBar.getProgress() > secondSeekBar.getProgress()) {
                    thirdSeekBar.setProgress(secondSeekBar.getProgress());
                    int value = secondSeekBar.getProgress() + secondSeekMin;
                    thirdValueText.setText(String.valueOf(imperialUnits ? (int) UnitConverter.toFeet(value) : value));
                }
            }
        };

        firstSeekBar.setOnSeekBarChangeListener(seekBarListener);
        secondSeekBar.setOnSeekBarChangeListener(seekBarListener);
        thirdSeekBar.setOnSeekBarChangeListener(seekBarListener);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection nothing is sent and no dialog is shown.
                if (!DroneApp.getInstance().isConnected()) {
                    Toast.makeText(getContext(), StringRes.NOT_CONNECTED, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setMessage(getString(StringRes.sendingMessage));
                }

                // Repeated taps reuse the single dialog and do not stack it, but each tap still
                // calls configure again.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // Passes the switch state and the three metric values from the seek helpers; the
                // dialog stays up until a type 103 event arrives or the user taps outside it.
                FlightLimitController.getInstance().configure(limitSwitch.isChecked(),
                    firstSeekValue(), secondSeekValue(), thirdSeekValue());
            }
        });
    }

    private void loadSettings() {
        // The first maximum is 1200 for F11, 1500 for SJ-protocol models that are not long range,
        // and 3000 for all others; with a minimum of 20, the first bar's max becomes 1180, 1480 or
        // 2980.
        if (ModelChecker.isF11()) {
            firstSeekMin = 20;
            firstSeekMax = 1200;
        } else if (DroneApp.protocol == ProtocolEnum.SJ && !DroneApp.isLongRangeModel()) {
            firstSeekMin = 20;
            firstSeekMax = 1500;
        } else {
            firstSeekMin = 20;
            firstSeekMax = 3000;
        }

        secondSeekMin = 10;
        secondSeekMax = 120;
        thirdSeekMin = 10;
        thirdSeekMax = 120;

        // SeekBar counts from 0, so its max is the span; for example, 120 minus 10 gives 110 steps
        // for each altitude bar.
        firstSeekBar.setMax(firstSeekMax - firstSeekMin);
        secondSeekBar.setMax(secondSeekMax - secondSeekMin);
        thirdSeekBar.setMax(thirdSeekMax - thirdSeekMin);

        limitSwitch.setChecked(settings.isNovice());
        // Stored values become progress by subtracting the minimum; a stored distance of 100
        // becomes progress 80.
        firstSeekBar.setProgress(settings.getDistance() - firstSeekMin);
        secondSeekBar.setProgress(settings.getFlyAltitude() - secondSeekMin);
        thirdSeekBar.setProgress(settings.getReturnAltitude() - thirdSeekMin);

        firstSeekBar.setEnabled(!settings.isNovice());
        secondSeekBar.setEnabled(!settings.isNovice());
        thirdSeekBar.setEnabled(!settings.isNovice());

        // Hidden until the user changes a value, so an untouched screen offers nothing to send.
        sendButton.setVisibility(View.GONE);
        refreshLabels();
    }

    private void refreshLabels() {
        // The unit preference is read again here, so showing the fragment after a unit change
        // elsewhere updates every label; only the value 5 switches to feet.
        imperialUnits = FlyPreferences.getInstance().getUnit() == 5;

        int firstValue;
        int secondValue;
        int thirdValue;

        if (imperialUnits) {
            // Each summary receives the preset value, its unit, the minimum, the maximum and the
            // unit again, in that order, to fill its format string.
            rangeSummary.setText(String.format(getString(StringRes.distanceSummaryFormat),
                (int) UnitConverter.toFeet(30.0f), "ft",
                (int) UnitConverter.toFeet(firstSeekMin),
                (int) UnitConverter.toFeet(firstSeekMax), "ft"));
            secondSummary.setText(String.format(getString(StringRes.flyAltitudeSummaryFormat),
                (int) UnitConverter.toFeet(30.0f), "ft",
                (int) UnitConverter.toFeet(secondSeekMin),
                (int) UnitConverter.toFeet(secondSeekMax), "ft"));
            thirdSummary.setText(String.format(getString(StringRes.returnAltitudeSummaryFormat),
                (int) UnitConverter.toFeet(20.0f), "ft",
                (int) UnitConverter.toFeet(thirdSeekMin),
                (int) UnitConverter.toFeet(thirdSeekMax), "ft"));

            // Readouts come from the current progress, so refreshing the labels never changes the
            // chosen values, only how they are shown.
            firstValue = (int) UnitConverter.toFeet(firstSeekMin + firstSeekBar.getProgress());
            secondValue = (int) UnitConverter.toFeet(secondSeekMin + secondSeekBar.getProgress());
            thirdValue = (int) UnitConverter.toFeet(thirdSeekMin + thirdSeekBar.getProgress());
        } else {
            rangeSummary.setText(String.format(getString(StringRes.distanceSummaryFormat),
                30, "m", firstSeekMin, firstSeekMax, "m"));
            secondSummary.setText(String.format(getString(StringRes.flyAltitudeSummaryFormat),
                30, "m", secondSeekMin, secondSeekMax, "m"));
            thirdSummary.setText(String.format(getString(StringRes.returnAltitudeSummaryFormat),
                20, "m", thirdSeekMin, thirdSeekMax, "m"));

            firstValue = firstSeekMin + firstSeekBar.getProgress();
            secondValue = secondSeekMin + secondSeekBar.getProgress();
            thirdValue = thirdSeekMin + thirdSeekBar.getProgress();
        }

        firstValueText.setText(String.valueOf(firstValue));
        secondValueText.setText(String.valueOf(secondValue));
        thirdValueText.setText(String.valueOf(thirdValue));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.limitSettingsFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped along with the view, and the bus registration made
        // in onViewCreated is released here, tying both to the view lifecycle.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment becomes visible again, so a unit change made while it was hidden
        // is shown.
        if (!hidden) {
            refreshLabels();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        if (message.type == 103) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A type 103 event ends the send: the dialog closes and the send button stays hidden
            // until the next change.
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        limitSwitch = view.findViewById(DrawableIds.limitSwitch);
        rangeSummary = view.findViewById(DrawableIds.rangeSummary);
        firstSeekBar = view.findViewById(DrawableIds.firstSeekBar);
        firstValueText = view.findViewById(DrawableIds.firstValueText);
        secondSeekBar = view.findViewById(DrawableIds.secondSeekBar);
        secondValueText = view.findViewById(DrawableIds.secondValueText);
        secondSummary = view.findViewById(DrawableIds.secondSummary);
        thirdSeekBar = view.findViewById(DrawableIds.thirdSeekBar);
        thirdValueText = view.findViewById(DrawableIds.thirdValueText);
        thirdSummary = view.findViewById(DrawableIds.thirdSummary);
        sendButton = view.findViewById(DrawableIds.sendButton);
        footerText = view.findViewById(DrawableIds.footerText);
        imperialUnits = FlyPreferences.getInstance().getUnit() == 5;

        // Order matters: loadSettings sets the switch and bars while no listeners are attached, so
        // restoring saved values raises no dialog and shows no send button. bindListeners then
        // wires the handlers, and registering on the bus last lets type 103 events reach a fully
        // set-up view.
        loadSettings();
        bindListeners();
        EventBus.getDefault().register(this);
    }
}

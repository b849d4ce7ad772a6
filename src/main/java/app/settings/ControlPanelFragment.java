/*
 * Hosts a panel of action buttons inside a dialog, plus three extra buttons that stay hidden until
 * the unlock button is tapped quickly many times. Clicks on ordinary buttons close the parent
 * dialog and are handed to FlightActivity. Clicks on the extra buttons send requests through
 * DroneApp, and the replies arrive as EventMessage posts that onMessage handles on the main thread
 * while the fragment is started. A single Handler schedules the delayed re-enable, the reading
 * timeout and the status-text reset, and all its pending work is dropped when the view is
 * destroyed.
 */
package app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.StringRes;
import app.drone.DroneApp;
import app.drone.FlightActivity;
import app.drone.util.ModelChecker;

import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlPanelFragment extends Fragment implements View.OnClickListener {
    private Button rebootButton;
    private Button mapButton;
    private Button infoButton;
    private Button resetButton;
    private Button helpButton;
    private Button unlockButton;
    private Button toggleButton;
    private Button statusButton;
    private Button readingButton;

    /**
     * Time of the previous unlock tap and the number of quick taps since the count was last reset;
     * only the unlock branch reads or writes them.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    /**
     * Local copy of the toggle state, flipped on each toggle tap and sent as is; it starts false
     * and is never read back from DroneApp.
     */
    private boolean checkedState = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; every delayed task in this
     * class is posted here so that onDestroyView can cancel them together.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * Timeout for a reading request: if no reading reply cancels it within 5000 ms, the button
     * label is restored and the button is enabled again.
     */
    private final Runnable resetTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (readingButton != null) {
                readingButton.setText(StringRes.readingLabel);
                readingButton.setEnabled(true);
            }
        }
    };

    private void enableButtons() {
        ViewUtils.setEnabled(true, rebootButton, mapButton, infoButton, helpButton, toggleButton, statusButton, readingButton, resetButton);
    }

    private void resetStatusText() {
        if (statusButton != null) {
            statusButton.setText(StringRes.statusLabel);
        }
    }

    /**
     * Ids not matched below (reboot to help) go to the parent fragment and then FlightActivity.
     * Those casts throw if the fragment is hosted anywhere else.
     */
    @Override
    public void onClick(View view) {
        // Only branches that reach the postDelayed call at the end assign these three; every other
        // branch returns first.
        Handler delayHandler;
        Runnable delayTask;
        long delayMillis;

        if (view.getId() == DrawableIds.unlockButton) {
            // Seven taps, each within 700 ms of the previous one, reveal the extra buttons
            long currentTime = System.currentTimeMillis();
            // The first tap, or any tap after a pause of 700 ms or more, resets the count to 0,
            // and each following quick tap adds one, so the count reaches 7 on the eighth tap in a
            // row.
            if (currentTime - lastClickTime < 700) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            lastClickTime = currentTime;

            if (clickCount >= 7) {
                clickCount = 0;
                ViewUtils.setVisible(toggleButton, statusButton, readingButton);
                unlockButton.setVisibility(View.GONE);
                // Taps that arrive during the 1500 ms after the reveal land on disabled buttons
                // and do nothing; the posted task then re-enables every listed button.
                ViewUtils.setEnabled(false, rebootButton, mapButton, infoButton, helpButton, toggleButton, statusButton, readingButton, resetButton);

                delayHandler = handler;
                delayTask = () -> enableButtons();
                delayMillis = 1500;
            } else {
                return;
            }
        } else if (view.getId() == DrawableIds.toggleButton) {
            checkedState = !checkedState;
            DroneApp.setToggleEnabled(checkedState);
            return;
        } else if (view.getId() == DrawableIds.statusButton) {
            DroneApp.requestStatus();
            return;
        } else if (view.getId() == DrawableIds.readingButton) {
            // The label gets a suffix and the button stays disabled until a type 102 reply or the
            // 5000 ms timeout restores it, so no second request is sent in the meantime.
            readingButton.append("(reading)");
            readingButton.setEnabled(false);
            DroneApp.requestReading();

            delayHandler = handler;
            delayTask = resetTextRunnable;
            delayMillis = 5000;
        } else {
            ((androidx.fragment.app.DialogFragment) getParentFragment()).dismiss();
            ((FlightActivity) getActivity()).callBackClick(view);
            return;
        }

        delayHandler.postDelayed(delayTask, delayMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.controlPanelFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending task, including the re-enable, the reading timeout and the status
        // reset, so none of them runs against views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        int type = message.type;

        // Type 100 carries a Boolean and relabels the toggle button; for example, true gives the
        // toggle label followed by "：ON".
        if (type == 100) {
            boolean isChecked = (Boolean) message.data;
            toggleButton.setText(String.format(getString(StringRes.toggleLabel) + "：%s", isChecked ? "ON" : "OFF"));
        } else if (type == 101) {
            // Each status reply posts its own 3000 ms reset; replies that come close together
            // leave several resets queued, and the label returns to plain when the first one
            // fires.
            statusButton.setText(StringRes.statusReceivedLabel);
            handler.postDelayed(() -> resetStatusText(), 3000);
        } else if (type == 102) {
            // A reading reply cancels the timeout so it cannot overwrite the shown value; the
            // Integer data is appended after a colon, so 42 gives the reading label followed by
            // ":42".
            handler.removeCallbacks(resetTextRunnable);
            readingButton.setEnabled(true);
            int reading = (Integer) message.data;
            readingButton.setText(StringRes.readingLabel);
            readingButton.append(":");
            readingButton.append(String.valueOf(reading));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; replies posted while the fragment
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rebootButton = view.findViewById(DrawableIds.BTN_REBOOT);
        mapButton = view.findViewById(DrawableIds.BTN_MAP);
        infoButton = view.findViewById(DrawableIds.BTN_INFO);
        resetButton = view.findViewById(DrawableIds.BTN_RESET);
        helpButton = view.findViewById(DrawableIds.BTN_HELP);
        unlockButton = view.findViewById(DrawableIds.unlockButton);
        toggleButton = view.findViewById(DrawableIds.toggleButton);
        statusButton = view.findViewById(DrawableIds.statusButton);
        readingButton = view.findViewById(DrawableIds.readingButton);

        rebootButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        readingButton.setOnClickListener(this);

        // Pro-family models with modelType 3 show the reset button in place of the reboot one;
        // exactly one of the two is ever visible.
        if ((ModelChecker.isProModel() || ModelChecker.isAltProModel()) && DroneApp.droneType == 3) {
            resetButton.setVisibility(View.VISIBLE);
            rebootButton.setVisibility(View.GONE);
        } else {
            resetButton.setVisibility(View.GONE);
            rebootButton.setVisibility(View.VISIBLE);
        }
    }
}

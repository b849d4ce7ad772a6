/*
 * Lets the user pick TF resolution mode 1 or 3 and highlights the current one. Clicking a mode
 * that differs from the stored preference stops the stream and asks DroneApp to switch. It then
 * shows a progress dialog that cannot be cancelled and schedules dismissRunnable for 15 seconds
 * later. An EventBus message cancels that timeout, runs the runnable at once and highlights the
 * reported mode. Registration happens at the end of onViewCreated and is undone in onDestroyView,
 * so events only arrive while the view exists.
 */
package app.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.drone.core.R;
import app.drone.DroneApp;
import app.drone.FlightActivity;
import app.drone.util.FlyPreferences;
import app.drone.util.ModelChecker;
import app.usb.StreamManager;

import com.sj.baselibrary.model.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModeSwitchFragment extends Fragment {

    private Button nextButton;

    private RelativeLayout modePanel;

    private TextView mode1View;
    private TextView mode3View;

    private ProgressDialog progressDialog;

    /**
     * Created in onViewCreated before EventBus registration, so it is already set when onMessage
     * can be called.
     */
    private Handler handler;

    /**
     * Both the event path and the timeout path end here. start() runs even when no dialog is
     * showing.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // If an earlier run already cleared the dialog, the dismiss is skipped, but start()
            // below is still called again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            StreamManager.getInstance().start();
        }
    };

    private void bindClicks() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is passed to the hosting activity only when that activity is a
                // FlightActivity.
                if (getActivity() instanceof FlightActivity) {
                    FlightActivity activity = (FlightActivity) getActivity();
                    activity.callBackClick(v);
                }
                // Requires the parent fragment to be a DialogFragment; otherwise this cast or the call
                // below throws.
                DialogFragment fragment = (DialogFragment) getParentFragment();
                fragment.dismiss();
            }
        });

        mode1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlyPreferences settings = FlyPreferences.getInstance();
                // Compares against the stored preference, not the highlight, so clicking the mode
                // already stored does nothing.
                if (settings.getTfResolution() != 1) {
                    // The stream is stopped before the switch request is sent. It is restarted
                    // only through dismissRunnable.
                    StreamManager.getInstance().stop();
                    DroneApp.switchTfResolution(1);
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.mode_switching));
                    progressDialog.show();
                    // A 15 second timeout: if no mode message arrives, the dialog still closes and
                    // the stream restarts.
                    handler.postDelayed(dismissRunnable, 15000L);
                }
            }
        });

        mode3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlyPreferences settings = FlyPreferences.getInstance();
                // Same sequence as mode 1, asking for mode 3.
                if (settings.getTfResolution() != 3) {
                    StreamManager.getInstance().stop();
                    DroneApp.switchTfResolution(3);
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.mode_switching));
                    progressDialog.show();
                    handler.postDelayed(dismissRunnable, 15000L);
                }
            }
        });
    }

    private void refreshViews() {
        // The next button appears only for the model ModelChecker.isDeGps accepts.
        if (ModelChecker.isDeGps()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        // The mode panel shows only when DroneApp reports TF mode support.
        if(DroneApp.tfModeSupported){
            modePanel.setVisibility(View.VISIBLE);
        }else{
            modePanel.setVisibility(View.GONE);
        }

        // The initial highlight comes from the stored preference, before any device message
        // arrives.
        highlightMode(FlyPreferences.getInstance().getTfResolution());
    }

    /**
     * A mode other than 1 or 3 leaves both views in the normal background.
     */
    private void highlightMode(int mode) {
        mode1View.setBackgroundResource(mode == 1 ? R.drawable.bg_mode_selected : R.drawable.bg_mode_normal);
        mode3View.setBackgroundResource(mode == 3 ? R.drawable.bg_mode_selected : R.drawable.bg_mode_normal);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode_switch, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so a recreated view registers once again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        // Type 104 reports the current mode: stop waiting and show it
        if (message.type == 104) {
            if (handler != null) {
                // Removing the pending timeout first stops dismissRunnable from running a second
                // time when the 15 seconds end. Posting runs it on the handler's next turn instead
                // of inside this callback.
                handler.removeCallbacks(dismissRunnable);
                handler.post(dismissRunnable);
            }
            highlightMode((int) message.data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton = view.findViewById(R.id.button_mode_next);
        modePanel = view.findViewById(R.id.layout_switch_mode);
        mode1View = view.findViewById(R.id.textview_mode_1);
        mode3View = view.findViewById(R.id.textview_mode_3);

        // The no-argument Handler uses the current thread's Looper, which here is the main thread
        // where onViewCreated runs.
        handler = new Handler();

        // Visibility and highlight are set before the listeners are attached.
        refreshViews();

        bindClicks();

        // Registered last, after every view the event handler touches has been bound.
        EventBus.getDefault().register(this);
    }
}

/*
 * Settings screen. Three switches and a unit radio group write straight to FlyPreferences. It also
 * shows version lines for the UAV, the RC, the Wi-Fi module and the app, a firmware upgrade
 * button, and the same mode 1 and mode 3 switch flow as ModeSwitchFragment. onViewCreated binds
 * the views, loads the current preferences into them before attaching listeners, and sets
 * visibility from model checks, the protocol and DroneApp flags. It then registers with EventBus,
 * and onDestroyView unregisters. The mode switch flow shares dismissRunnable between a 15 second
 * timeout and the type 104 event.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.drone.core.R;
import app.drone.DroneApp;
import app.drone.util.FirmwareUpdater;
import app.drone.util.FlyPreferences;
import app.drone.util.ModelChecker;
import app.usb.StreamManager;

import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends Fragment {

    /**
     * Created with the fragment, so it is never null and the null check in onMessage always
     * passes. Its Looper is that of the thread creating the fragment.
     */
    private final Handler handler = new Handler();

    Switch flyLineSwitch;
    Switch textHintSwitch;
    Switch audioSwitch;
    RadioButton radioFive;
    RadioButton radioTen;
    RadioButton radioFifteen;
    RadioGroup unitGroup;
    TextView uavIdView;
    TextView uavVersionView;
    TextView rcVersionView;
    TextView wifiVersionView;
    TextView appVersionView;
    Button upgradeButton;

    private RelativeLayout modePanel;
    private TextView mode1Button;
    private TextView mode3Button;

    private ProgressDialog progressDialog;

    /**
     * Assigned in onViewCreated and used by the switch and unit listeners. The mode click handlers
     * fetch their own local instance under the same name.
     */
    private FlyPreferences settings;

    /**
     * Same steps as in ModeSwitchFragment: dismiss the dialog if it is showing, then always
     * restart the stream.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            StreamManager.getInstance().start();
        }
    };

    private void bindListeners() {
        // Each switch writes its preference as soon as it is toggled; there is no separate save
        // step.
        flyLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setShowFlyLine(isChecked);
            }
        });

        textHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setShowTextHint(isChecked);
            }
        });

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setOpenAudio(isChecked);
            }
        });

        // Maps the three radio ids to unit values 5, 10 and 15, which FlightSummaryFragment reads
        // when formatting. Other ids are ignored.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_unit_5) {
                    settings.setUnit(5);
                } else if (checkedId == R.id.radiobutton_unit_10) {
                    settings.setUnit(10);
                } else if (checkedId == R.id.radiobutton_unit_15) {
                    settings.setUnit(15);
                }
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connection is checked only before the dialog opens, not again when the user
                // confirms.
                if (!DroneApp.getInstance().isConnected()) {
                    Toast.makeText(getContext(), R.string.device_not_connected, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirmation dialog warns about battery level and power loss during the
                // upgrade. The negative button has no listener, so it only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("注意")
                        .setMessage("升级前请确保飞机电量大于20%\n请勿在升级过程中断电")
                        .setPositiveButton("开始升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // init is called with the current context each time before
                                // startUpgrade.
                                FirmwareUpdater.getInstance().init(getContext());
                                FirmwareUpdater.getInstance().startUpgrade();
                            }
                        })
                        .setNegativeButton("取消升级", null)
                        .show();
            }
        });

        // This local settings hides the field of the same name; both come from
        // FlyPreferences.getInstance.
        mode1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlyPreferences settings = FlyPreferences.getInstance();
                // Clicking the mode already stored does nothing, so no dialog or timeout is
                // started.
                if (settings.getTfResolution() != 1) {
                    // The stream stops before the switch request and restarts only in
                    // dismissRunnable, either on the event or after 15 seconds.
                    StreamManager.getInstance().stop();
                    DroneApp.switchTfResolution(1);
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.mode_switching));
                    progressDialog.show();
                    handler.postDelayed(dismissRunnable, 15000L);
                }
            }
        });

        mode3Button.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Any mode other than 1 or 3 leaves both buttons in the normal background.
     */
    private void highlightMode(int mode) {
        mode1Button.setBackgroundResource(mode == 1 ? R.drawable.bg_mode_selected : R.drawable.bg_mode_normal);
        mode3Button.setBackgroundResource(mode == 3 ? R.drawable.bg_mode_selected : R.drawable.bg_mode_normal);
    }

    private void showVersionInfo() {
        // The line is hidden only when both the main and backup id are empty. When both are set,
        // the main id wins.
        if (ByteUtils.isEmpty(DroneApp.uavId) && ByteUtils.isEmpty(DroneApp.backupUavId)) {
            uavIdView.setVisibility(View.GONE);
        } else {
            uavIdView.setVisibility(View.VISIBLE);
            // setText writes the label and append adds the value after it, so each line reads as
            // label then value.
            uavIdView.setText("UAV ID:    ");
            if (!ByteUtils.isEmpty(DroneApp.uavId)) {
                uavIdView.append(DroneApp.uavId);
            } else {
                uavIdView.append(DroneApp.backupUavId);
            }
        }

        // Same main-then-backup rule as the id line.
        if (ByteUtils.isEmpty(DroneApp.uavVersion) && ByteUtils.isEmpty(DroneApp.backupUavVersion)) {
            uavVersionView.setVisibility(View.GONE);
        } else {
            uavVersionView.setVisibility(View.VISIBLE);
            uavVersionView.setText("UAV Version:    ");
            if (!ByteUtils.isEmpty(DroneApp.uavVersion)) {
                uavVersionView.append(DroneApp.uavVersion);
            } else {
                uavVersionView.append(DroneApp.backupUavVersion);
            }
        }

        // The RC version has no backup value and is hidden when empty.
        if (!ByteUtils.isEmpty(DroneApp.rcVersion)) {
            rcVersionView.setVisibility(View.VISIBLE);
            rcVersionView.setText("RC Version:    ");
            rcVersionView.append(DroneApp.rcVersion);
        } else {
            rcVersionView.setVisibility(View.GONE);
        }

        // The Wi-Fi version comes from PlayInfo.firmwareVer rather than from DroneApp.
        if (!ByteUtils.isEmpty(PlayInfo.firmwareVer)) {
            wifiVersionView.setVisibility(View.VISIBLE);
            wifiVersionView.setText("WIFI Version:    ");
            wifiVersionView.append(PlayInfo.firmwareVer);
        } else {
            wifiVersionView.setVisibility(View.GONE);
        }

        // The app version line is always filled here. A non-empty suffix S is added after version
        // name N as "N_S".
        appVersionView.setText("APP Version:    ");
        appVersionView.append(AppUtils.getVersionName());
        if(!TextUtils.isEmpty(DroneApp.versionSuffix)){
            appVersionView.append("_"+DroneApp.versionSuffix);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call at the end of onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        // Type 104 reports the current mode: stop waiting and show it
        if (message.type == 104) {
            if (handler != null) {
                // Cancel the pending timeout, then post the runnable, so it runs once for this
                // event.
                handler.removeCallbacks(dismissRunnable);
                handler.post(dismissRunnable);
            }
            // The highlight follows the mode the device reports, not the one clicked.
            highlightMode((int) message.data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flyLineSwitch = view.findViewById(R.id.switch_btn_1);
        textHintSwitch = view.findViewById(R.id.switch_btn_2);
        audioSwitch = view.findViewById(R.id.switch_btn_3);
        radioFive = view.findViewById(R.id.radiobutton_unit_5);
        radioTen = view.findViewById(R.id.radiobutton_unit_10);
        radioFifteen = view.findViewById(R.id.radiobutton_unit_15);
        unitGroup = view.findViewById(R.id.radiogroup_unit);
        uavIdView = view.findViewById(R.id.textview_id_tips);
        uavVersionView = view.findViewById(R.id.textview_main_version);
        rcVersionView = view.findViewById(R.id.textview_rc_version);
        wifiVersionView = view.findViewById(R.id.textview_wifi_version);
        appVersionView = view.findViewById(R.id.textview_app_version);
        upgradeButton = view.findViewById(R.id.button_upgrade);
        modePanel = view.findViewById(R.id.layout_switch_mode);
        mode1Button = view.findViewById(R.id.textview_mode_1);
        mode3Button = view.findViewById(R.id.textview_mode_3);

        settings = FlyPreferences.getInstance();
        // Initial states are set before bindListeners, so loading them does not trigger listeners
        // that would write back.
        flyLineSwitch.setChecked(settings.isShowFlyLine());
        textHintSwitch.setChecked(settings.isShowTextHint());
        audioSwitch.setChecked(settings.isOpenAudio());

        int unit = settings.getUnit();
        // Each case breaks after its block. A stored unit other than 5, 10 or 15 leaves no radio
        // checked.
        switch (unit) {
            case 5: {
                radioFive.setChecked(true);
            }
            break;
            case 10: {
                radioTen.setChecked(true);
            }
            break;
            case 15: {
                radioFifteen.setChecked(true);
            }
            break;
        }

        // Only these models show version lines. All other models hide every version line,
        // including the app version.
        if (ModelChecker.isFPro() || ModelChecker.isDroneFamily()) {
            showVersionInfo();
        } else {
            ViewUtils.hide(uavIdView, uavVersionView, rcVersionView, wifiVersionView,appVersionView);
        }

        // The upgrade button is offered only under the HACK_FLY protocol.
        if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
            upgradeButton.setVisibility(View.VISIBLE);
        } else {
            upgradeButton.setVisibility(View.GONE);
        }

        if (ModelChecker.isAirGps()) {
            // These two views are looked up by id here and are not bound to fields.
            view.findViewById(R.id.tv_app_version).setVisibility(View.GONE);
            view.findViewById(R.id.textview_app_version_title).setVisibility(View.GONE);
        }

        // The panel needs both the model check and the DroneApp flag. The initial highlight is set
        // only when the panel is shown.
        if(ModelChecker.hasModeSwitch() && DroneApp.tfModeSupported){
            modePanel.setVisibility(View.VISIBLE);
            highlightMode(FlyPreferences.getInstance().getTfResolution());
        }else{
            modePanel.setVisibility(View.GONE);
        }

        // Listeners are attached after every initial state has been loaded.
        bindListeners();

        // Registered last, once all views used by onMessage are bound.
        EventBus.getDefault().register(this);
    }

}

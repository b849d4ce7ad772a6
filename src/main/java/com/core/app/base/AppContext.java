/*
 * Holds the app-wide link state and routes everything the transports report through a single
 * Handler on the main thread. initServices runs once and wires the USB accessory, the UDP sender
 * and event receiver, the TCP QueuedSocket and the video stream to that handler. The handler then
 * updates the static flags, parses control-link reports in onDataReceived and calls the
 * overridable hooks. Outgoing data goes to the USB accessory when it is connected, and otherwise
 * over TCP (sendData) or UDP (sendBytes).
 */
package com.core.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.activity.lifecycle.ActivityLifecycleTracker;
import app.activity.lifecycle.DataCallback;
import app.timer.PeriodicSender;
import app.usb.NetworkBinder;
import app.usb.QueuedSocket;
import app.usb.StreamManager;
import app.usb.UdpReceiver;
import app.usb.UdpTransport;
import app.usb.UsbAccessoryLink;

/**
 * The app's Application. It owns the link to the drone: the control link over TCP (QueuedSocket),
 * commands and events over UDP (UdpTransport, UdpReceiver), or the USB accessory when one is
 * attached; what arrives goes to the hooks the app overrides, on the main thread.
 * <p>
 * The drone answers each TCP heartbeat with "%%", its camera module's state as ASCII "key=value"
 * pairs split by ';' and a line end: type (PlayInfo.DeviceType name), id, ver, mode (TCP/UDP),
 * tf (card state 0..6, reported as codes 2018..2024), total and free (card size in MB).
 * <p>
 * The drone's host is the setting R.string.drone_host (system property drone.host overrides it);
 * the ports are the system properties drone.port (TCP, 8888), drone.udp.port (the drone's UDP
 * port, 8080) and drone.event.port (where this app hears the drone's UDP events, 8081).
 */
public class AppContext extends Application {

    /**
     * instance and context are set in onCreate and are null before it runs.
     */
    private static AppContext instance;
    public static Context context;
    /** The app's own storage: photos, videos and edits go here. */
    public static String storagePath;
    public static int mediaType;
    /** The drone's SD card, in MB. */
    public static int totalStorage;
    public static int freeStorage;
    public static String host;

    /**
     * deviceConnected tracks the TCP link alone; isDeviceConnected asks the USB link separately.
     */
    private static boolean deviceConnected;
    private static boolean ready;
    private static boolean autoReconnect = true;

    /**
     * Protected so subclasses can use it. It receives code 2025 when the link is lost and the
     * card-state codes from each report.
     */
    protected DataCallback callback;
    private QueuedSocket socket;
    private int udpPort;
    /**
     * The last report text, compared in onDataReceived so that onDeviceInfoUpdated fires only when
     * the report changes. It is cleared when the link drops, so the first report after a reconnect
     * always fires it.
     */
    private String lastInfo;
    private ActivityLifecycleTracker lifecycleTracker;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message code is handled here on the main thread, so these state changes all
            // happen on one thread.
            switch (msg.what) {
                case 2701:
                    // 2701 marks the TCP link as up and starts PeriodicSender's timer.
                    deviceConnected = true;
                    PeriodicSender.getInstance().startTimer();
                    onConnectionChanged();
                    break;
                case 2702:
                    onDataReceived((byte[]) msg.obj);
                    break;
                case 2703:
                    // nothing read for 15 s, or the link failed: connect again
                    if (deviceConnected) {
                        deviceConnected = false;
                        ready = false;
                        lastInfo = null;
                        onConnectionChanged();
                        if (callback != null) {
                            callback.onData(2025, null);
                        }
                    }
                    if (autoReconnect) {
                        socket.connect();
                    }
                    break;
                case 10001:
                case 11001:
                    onMessageReceived((byte[]) msg.obj);
                    break;
                case 1700001:
                    // the app stayed in the background for ConfigureInfo.exitAppDelayed
                    for (Activity activity : new ArrayList<>(lifecycleTracker.getActivities())) {
                        activity.finish();
                    }
                    // Killing the process after finishing every activity ends the app outright
                    // instead of leaving it cached.
                    Process.killProcess(Process.myPid());
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used in that case.
        File dir = getExternalFilesDir(null);
        storagePath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        // Read once here; initServices and sendBytes both use this value.
        host = System.getProperty("drone.host", getString(R.string.drone_host));
        lifecycleTracker = new ActivityLifecycleTracker(handler);
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** The drone's camera module has reported its state on this link. */
    public static boolean isReady() {
        return ready;
    }

    public static boolean isDeviceConnected() {
        // A connected USB accessory counts as connected even while the TCP flag is down.
        return deviceConnected || UsbAccessoryLink.getInstance().isConnected();
    }

    public static boolean isConnected() {
        return isDeviceConnected();
    }

    /** Whether a lost TCP link is connected again. */
    public static void setAutoReconnect(boolean enabled) {
        autoReconnect = enabled;
    }

    /** Starts the link to the drone (once; called when the permissions are granted). */
    public void initServices() {
        // socket doubles as the already-started flag, so a second call does nothing.
        if (socket != null) {
            return;
        }
        // Integer.getInteger reads a system property and falls back to the default when the
        // property is absent or not a number.
        udpPort = Integer.getInteger("drone.udp.port", 8080);
        UsbAccessoryLink usb = UsbAccessoryLink.getInstance();
        // When the accessory is found but permission is missing, this call only requests
        // permission and does not open the accessory.
        if (usb.findAccessory()) {
            if (usb.hasPermission()) {
                usb.open();
                usb.setHandler(handler);
            } else {
                usb.requestPermission();
            }
        }
        UdpTransport.getInstance().setHandler(handler);
        UdpReceiver.getInstance().setHandler(handler);
        UdpReceiver.getInstance().start(Integer.getInteger("drone.event.port", 8081));
        // TCP starts regardless of USB, so both links may be up at once; in that case the send
        // methods choose USB.
        socket = new QueuedSocket();
        socket.setHandler(handler);
        socket.setHost(host);
        socket.setPort(Integer.getInteger("drone.port", 8888));
        socket.connect();
        NetworkBinder.getInstance().bindWifi();
        StreamManager.getInstance().setHost(host);
        StreamManager.getInstance().start();
    }

    public void setDataCallback(DataCallback callback) {
        this.callback = callback;
    }

    /** To the flight controller, over the control link. */
    public void sendData(byte[] data) {
        // With no USB link and no started socket, nothing is sent.
        if (UsbAccessoryLink.getInstance().isConnected()) {
            UsbAccessoryLink.getInstance().sendControlData(data);
        } else if (socket != null) {
            socket.enqueue(data);
        }
    }

    /** A command datagram to the drone. */
    public void sendBytes(byte[] data) {
        if (UsbAccessoryLink.getInstance().isConnected()) {
            UsbAccessoryLink.getInstance().sendRawData(data);
        } else {
            // udpPort is set in initServices and is 0 until then.
            sendTo(host, udpPort, data);
        }
    }

    public void sendTo(String host, int port, byte[] data) {
        try {
            // getByName resolves the host on every call. Any lookup or send failure is logged and
            // the data is dropped.
            UdpTransport.getInstance().send(data, InetAddress.getByName(host), port);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /** Bytes from the control link; the drone's state report is read here. */
    public void onDataReceived(byte[] data) {
        // ISO-8859-1 maps every byte to exactly one char, so decoding cannot fail and string
        // indexes match byte offsets.
        String all = new String(data, StandardCharsets.ISO_8859_1);
        int at = all.indexOf("%%");
        if (at < 0) {
            return;
        }
        // If no line end follows the marker, the report runs to the end of the data.
        int end = all.indexOf('\n', at);
        String text = all.substring(at + 2, end < 0 ? all.length() : end);
        int tf = 0;
        for (String pair : text.split(";")) {
            // The limit of 2 keeps any further '=' inside the value; a pair with no '=' is
            // skipped.
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            String value = kv[1].trim();
            // An unknown enum name or a bad number throws IllegalArgumentException
            // (NumberFormatException is a subclass), so a bad pair is logged and the remaining
            // pairs still apply. Unknown keys are ignored.
            try {
                switch (kv[0].trim()) {
                    case "type": PlayInfo.deviceType = PlayInfo.DeviceType.valueOf(value); break;
                    case "id": PlayInfo.deviceId = Integer.parseInt(value); break;
                    case "ver": PlayInfo.firmwareVer = value; break;
                    case "mode": PlayInfo.transportMode = PlayInfo.TransportMode.valueOf(value); break;
                    case "tf": tf = Integer.parseInt(value); break;
                    case "total": totalStorage = Integer.parseInt(value); break;
                    case "free": freeStorage = Integer.parseInt(value); break;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.error("bad value", pair);
            }
        }
        // Example: data containing %%id=7;tf=3;free=512 followed by a line end sets deviceId to 7
        // and freeStorage to 512, marks ready, and sends 2018 + 3 = 2021. A report with no tf pair
        // leaves tf at 0 and sends 2018.
        ready = true;
        if (!text.equals(lastInfo)) {
            lastInfo = text;
            onDeviceInfoUpdated();
        }
        // A tf value outside 0..6 sends nothing.
        if (callback != null && tf >= 0 && tf <= 6) {
            callback.onData(2018 + tf, null);
        }
    }

    /**
     * Called by the handler on 2701, and on the first 2703 after the link was up; subclasses
     * override it to react.
     */
    public void onConnectionChanged() {
        LogUtils.info("drone link", deviceConnected);
    }

    /**
     * Called from onDataReceived only when the report text differs from the previous one.
     */
    public void onDeviceInfoUpdated() {
        LogUtils.info("device", PlayInfo.deviceType, PlayInfo.firmwareVer);
    }

    /** A datagram from the drone. */
    public void onMessageReceived(byte[] data) {
    }

    /** The video link is up (StreamManager). */
    public void onStreamConnected() {
        LogUtils.info("stream connected");
    }
}

/*
 * Pushes a firmware image, read from an app asset, to the drone in 64-byte packets through
 * DroneApp.sendData, showing dialogs on the given Context. init loads the image and must run
 * first. startUpgrade then resends a header frame every 100 ms. handleResponse, fed with incoming
 * frames, sends the packet the drone asks for on 0xFD and acts on a status code on 0xFE. Each
 * packet is resent every 100 ms until the next request replaces it. timeoutTask is posted on
 * handler 5 s after each send and aborts everything if no reply comes in time.
 */
package app.drone.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import app.drone.DroneApp;

public class FirmwareUpdater {

    private static FirmwareUpdater instance;
    private Context context;
    private Handler handler;
    /**
     * Resends the header frame from startUpgrade; the first 0xFE reply or the timeout cancels it.
     */
    private Timer headerTimer;
    /**
     * Resends the current data packet; it is replaced on every sendPacket and cancelled by
     * stopSending.
     */
    private Timer sendTimer;

    private ProgressDialog preparingDialog;
    private ProgressDialog progressDialog;
    private AlertDialog successDialog;

    private String model;
    private String firmwareVersion;
    /**
     * Image size in bytes, which is also sent in the header frame.
     */
    private int fileLength;
    private byte[] hardwareCode;

    /**
     * Set by init only when the whole image was read.
     */
    private boolean ready = false;

    /**
     * Zero-based index of the packet being sent, set by the drone's 0xFD request or reset to 0 on
     * status 1.
     */
    private int packetIndex;
    /**
     * fileLength divided by 64, rounded up.
     */
    private int packetCount;
    private byte[] fileData;

    /**
     * Runs when nothing arrives within 5 s of the last send. It stops both resend timers so
     * nothing keeps transmitting after a failure, and closes the progress dialog.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The preparing dialog is closed here as well, because the timeout can fire before any
            // 0xFE arrives.
            if (preparingDialog != null && preparingDialog.isShowing()) {
                preparingDialog.dismiss();
                preparingDialog = null;
            }
            if (headerTimer != null) {
                headerTimer.cancel();
                headerTimer = null;
            }
            stopSending();
            showToast("升级失败(响应超时)！");
        }
    };

    public static FirmwareUpdater getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdater();
        }
        return instance;
    }

    private FirmwareUpdater() {
    }

    /**
     * Builds packet packetIndex and starts resending it, replacing the timer of the previous
     * packet.
     */
    private void sendPacket() {
        // The progress dialog is created on the first packet and only updated after that; its
        // maximum is packetCount.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(packetCount);
            progressDialog.setMessage("升级中...");
            progressDialog.show();
        }
        progressDialog.setProgress(packetIndex);
        if (sendTimer != null) {
            sendTimer.cancel();
        }
        // Layout: 3 header bytes, a 4-byte index at 3..6, up to 64 data bytes at 7..70, and an XOR
        // checksum at 71.
        final byte[] packet = new byte[72];
        packet[0] = (byte) 0x68;
        packet[1] = (byte) 0x7D;
        packet[2] = (byte) 0x44;
        byte[] indexBytes = UnitConverter.intToBytes(packetIndex);
        System.arraycopy(indexBytes, 0, packet, 3, 4);
        // The last packet may be short. With fileLength 130 there are 3 packets, and index 2 has 2
        // bytes left, so bytes 9..70 stay zero.
        int remainingLength = fileLength - packetIndex * 64;
        int writeLength = Math.min(remainingLength, 64);
        System.arraycopy(fileData, packetIndex * 64, packet, 7, writeLength);
        byte checksum = 0;
        // The checksum XORs bytes 1 to 70, leaving out the leading 0x68.
        for (int i = 1; i <= 70; i++) {
            checksum ^= packet[i];
        }
        packet[71] = checksum;
        LogUtils.info(packetIndex, ByteUtils.bytesToHex(packet));

        sendTimer = new Timer();
        // With delay 0 and period 100 ms, the first send happens at once and then repeats until
        // the timer is cancelled.
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DroneApp.getInstance().sendData(packet);
            }
        }, 0, 100);

        // Every packet restarts the 5 s timeout, so the timeout measures silence since the latest
        // request.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 5000);
    }

    /**
     * Must run on a thread with a Looper, because the handler binds to Looper.myLooper(). If the
     * asset cannot be read whole, ready is false and every other entry point does nothing.
     */
    public void init(Context context) {
        this.context = context;
        this.model = "HF-SH-F7003R";
        this.firmwareVersion = "101.021.0506";
        this.hardwareCode = ByteUtils.hexToBytes("8D36");
        this.handler = new Handler(Looper.myLooper());
        try {
            InputStream inputStream = DroneApp.getInstance().getAssets().open("HF-SH-F7003R-101.021.0506-0x8D36.app");
            // available() is taken as the whole length. One read may return fewer bytes, so it
            // reads on until the length is in or the stream ends; a short file is logged and not
            // made ready.
            fileLength = inputStream.available();
            fileData = new byte[fileLength];
            int read = 0;
            int n;
            while (read < fileLength && (n = inputStream.read(fileData, read, fileLength - read)) > 0) {
                read += n;
            }
            if (read != fileLength) {
                LogUtils.error("读取的文件长度不正确");
            }
            // For example, 130 bytes gives 130 / 64 = 2 with remainder 2, so 3 packets.
            packetCount = fileLength / 64;
            if (fileLength % 64 > 0) {
                packetCount++;
            }
            // If open or read throws, execution skips this line and ready keeps its earlier value.
            ready = read == fileLength;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void handleResponse(byte[] data) {
        if (!ready || data == null || data.length < 2) {
            return;
        }
        // The second byte of the frame tells the reply types apart.
        switch (data[1]) {
            case (byte) 0xFD:
                if (data.length < 7) {
                    break;
                }
                // Bytes 3..6 hold the requested index, in the byte order UnitConverter.bytesToInt
                // reads.
                int requestedIndex = UnitConverter.bytesToInt(new byte[]{data[3], data[4], data[5], data[6]});
                // An out-of-range request is logged and ignored, so the current resend and timeout
                // keep running.
                if (requestedIndex < 0 || requestedIndex >= packetCount) {
                    LogUtils.error("packetIndex out of range: " + requestedIndex);
                    break;
                }
                packetIndex = requestedIndex;
                sendPacket();
                break;
            case (byte) 0xFE:
                if (data.length < 28) {
                    break;
                }
                // The status sits at byte 27, so the frame must be at least 28 bytes long.
                byte updateStatus = data[27];
                LogUtils.info("updateStatus", (int) updateStatus);
                // Any 0xFE reply shows the drone has taken the header, so the header resend stops
                // here.
                if (headerTimer != null) {
                    headerTimer.cancel();
                    headerTimer = null;
                }
                if (preparingDialog != null && preparingDialog.isShowing()) {
                    preparingDialog.dismiss();
                    preparingDialog = null;
                }
                // The timeout is cleared here; only the branches that keep sending re-arm it.
                handler.removeCallbacks(timeoutTask);
                if (updateStatus == 0) {
                    // 升级成功
                    stopSending();
                    // successDialog is kept after it is shown, so a later success does not open a
                    // second dialog.
                    if (successDialog == null) {
                        successDialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setMessage("升级成功!\n请重启无人机")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }
                } else {
                    String message = null;
                    // Status 1 restarts from packet 0, which re-arms the timeout. Unlisted
                    // statuses keep sendTimer running and re-arm the timeout.
                    switch (updateStatus) {
                        case 1:
                            packetIndex = 0;
                            sendPacket();
                            return;
                        default:
                            handler.postDelayed(timeoutTask, 5000);
                            return;
                        // Failure statuses stop the resend, close the progress dialog and show
                        // a toast.
                        case 2:
                            // Status 5 is not listed, so it falls to the default branch above.
                            message = "升级失败(未知原因)!";
                            break;
                        case 3:
                            message = "当前版本一致，放弃升级";
                            break;
                        case 4:
                            message = "机型不正确，放弃升级";
                            break;
                        case 6:
                            message = "升级失败(固件校验错误)!";
                            break;
                        case 7:
                            message = "升级失败(错误步骤)!";
                            break;
                    }
                    stopSending();
                    showToast(message);
                }

                break;
        }
    }

    /** Closes the progress dialog and stops the packet resend. */
    private void stopSending() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next sendPacket build a new progress dialog.
            progressDialog = null;
        }
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void startUpgrade() {
        if (!ready) {
            return;
        }
        // Each call opens a new preparing dialog; the first 0xFE reply or the timeout closes it.
        preparingDialog = new ProgressDialog(context);
        preparingDialog.setMessage("升级准备...");
        preparingDialog.setCanceledOnTouchOutside(false);
        preparingDialog.show();

        DroneApp.prepareForUpgrade();

        // Layout: 3 header bytes, model text at 3..14, version text at 15..26, file length at
        // 27..30, hardware code at 31..32, and an XOR checksum of bytes 1..32 at 33.
        final byte[] packet = new byte[34];
        packet[0] = 0x68;
        packet[1] = 0x7E;
        packet[2] = 0x1E;
        // Exactly 12 bytes are copied, so model and version must each be at least 12 bytes long or
        // arraycopy throws; the values set in init are 12 bytes each.
        System.arraycopy(model.getBytes(), 0, packet, 3, 12);
        System.arraycopy(firmwareVersion.getBytes(), 0, packet, 3 + 12, 12);
        System.arraycopy(UnitConverter.intToBytes(fileLength), 0, packet, 3 + 12 + 12, 4);
        // The two hardware-code bytes go into the frame in reverse of their order in the hex
        // string.
        packet[31] = hardwareCode[1];
        packet[32] = hardwareCode[0];
        byte checksum = 0;
        for (int i = 1; i <= 32; i++) {
            checksum ^= packet[i];
        }
        packet[33] = checksum;

        if (headerTimer != null) {
            headerTimer.cancel();
        }
        headerTimer = new Timer();
        // The first send comes after 200 ms and then every 100 ms, until a 0xFE reply or the
        // timeout cancels the timer.
        headerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.debug(ByteUtils.bytesToHex(packet));
                DroneApp.getInstance().sendData(packet);
            }
        }, 200, 100);

        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 5000);
    }

}

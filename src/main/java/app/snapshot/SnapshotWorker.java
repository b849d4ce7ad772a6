/*
 * Runs one capture on its own thread. It announces the local bitmap, picks a shoot mode, then
 * saves the local picture, contacts the device over USB or a socket, or downloads the original
 * image over a socket. Downloaded bytes go to listener.onBytesSaved. Every other outcome, errors
 * included, ends in notifyFailure, which passes the local bitmap to onBitmapSaved so a picture is
 * still written. connect, readImage and close share the socket fields and the buffer, total and
 * received counters, and close resets them all.
 */
package app.snapshot;

import android.graphics.Bitmap;

import com.core.app.base.AppContext;
import app.usb.NetworkBinder;
import app.usb.UsbAccessoryLink;
import app.activity.lifecycle.ImageSaveListener;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SnapshotWorker implements Runnable {

    private Socket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Reassembly state: buffer is sized from the first packet's length field, and received counts
     * the bytes copied into it so far.
     */
    private byte[] buffer;
    private int total;
    private int received;
    private ImageSaveListener listener;
    private Bitmap bitmap;
    private String path;
    /**
     * startTime and readStart only feed elapsed-time log messages.
     */
    private long startTime;
    private long readStart;
    private int connectTimeout = 3000;
    /**
     * Applied through setSoTimeout, so a single read blocking longer than this throws and ends in
     * the local fallback.
     */
    private int readTimeout = 6000;

    public SnapshotWorker() {
        configureTimeout();
    }

    private void connect() {
        try {
            // Connects to port 8888 on AppContext.host; connectTimeout bounds only the connection
            // attempt.
            socket = NetworkBinder.getInstance()
                    .createSocketWithTimeout(AppContext.host, 8888, connectTimeout);
            startTime = System.currentTimeMillis();
            LogUtils.debug("开始连接socket");
            socket.setSoTimeout(readTimeout);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            if (PlayInfo.firmwareVer.equals("V3.6.1") && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                output.write(SnapshotHelper.buildHeaderV2());
            } else if ("V3.1.6".compareTo(PlayInfo.firmwareVer) <= 0 && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                // compareTo compares strings character by character, so this branch matches
                // firmware strings that sort at or after the given one; the exact-match branch
                // above is tested first.
                output.write(SnapshotHelper.buildInfoHeader());
            } else {
                output.write(SnapshotHelper.buildHeader());
            }
            LogUtils.debug("获取原图-连接状态", socket.isConnected());
        } catch (IOException e) {
            LogUtils.error("获取原图-连接Socket失败 " + (System.currentTimeMillis() - startTime));
            e.printStackTrace();
            // The local picture is saved here. close leaves socket null, which run and readImage
            // check so they stop.
            notifyFailure();
            this.close();
        }
    }

    private void readImage() {
        if (socket == null || input == null) return;

        readStart = System.currentTimeMillis();
        LogUtils.debug("开始读取数据");

        try {
            int valid;
            // Reads up to 1 MiB at a time. A read can end anywhere in the stream, so the image is
            // rebuilt from the counters rather than from read boundaries.
            byte[] buff = new byte[1024 * 1024];
            while ((valid = input.read(buff, 0, buff.length)) != -1) {

                final byte[] receive = new byte[valid];
                System.arraycopy(buff, 0, receive, 0, valid);

                // 0xFF 0xFF 开头的包带有 4 字节的图像总长度
                if (valid >= 6 && receive[0] == -1 && receive[1] == -1) {
                    // Example: a 1006-byte read starting FF FF with a length field of 3000 gives
                    // total 3000 and received 1000. A length that is not positive, or smaller than
                    // the payload already in hand, aborts.
                    total = ByteUtils.bytesToInt(new byte[]{receive[2], receive[3], receive[4], receive[5]});
                    if (total <= 0 || valid - 6 > total) {
                        LogUtils.debug("数据异常");
                        notifyFailure();
                        break;
                    }
                    buffer = new byte[total];
                    System.arraycopy(receive, 6, buffer, 0, valid - 6);
                    received = valid - 6;
                } else {
                    // Aborts on a continuation read with no header seen yet, or one that would run
                    // past total, instead of writing outside the buffer.
                    if (buffer == null || valid > total - received) {
                        LogUtils.debug("数据异常");
                        notifyFailure();
                        break;
                    }
                    System.arraycopy(receive, 0, buffer, received, valid);
                    received += valid;
                }

                LogUtils.debug("正在取原图", total, received);

                // The percentage is truncated toward zero: 1000 of 3000 bytes reports 33.
                if (listener != null) listener.onProgress((int) (received / (total * 1f) * 100));
                if (received != total) continue;

                if (listener != null) {
                    LogUtils.debug("取原图成功");
                    listener.onBytesSaved(buffer, path);
                }
                // The loop then breaks with valid not -1, so no failure is reported; the second
                // close below finds the streams already null.
                this.close();
                break;
            }
            // the device closed the link before the whole image came: the local picture is kept
            if (valid == -1) notifyFailure();

            this.close();

            LogUtils.debug("读取原图结束", System.currentTimeMillis() - readStart);
        } catch (IOException e) {
            LogUtils.error("读取原图失败 " + (System.currentTimeMillis() - readStart));
            e.printStackTrace();
            notifyFailure();
            this.close();
        }
    }

    private void notifyFailure() {
        // Handles every outcome that is not a finished download: the local bitmap goes to
        // onBitmapSaved, which writes it to path.
        if (listener != null) listener.onBitmapSaved(bitmap, path);
    }

    public void close() {
        buffer = null;
        received = 0;
        total = 0;
        try {
            // Each reference is nulled after closing, so a repeated close skips it.
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void configureTimeout() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280
                || PlayInfo.deviceId == 3
                || PlayInfo.deviceId == 6
                || PlayInfo.deviceId == 10
                || PlayInfo.deviceId == 17
        ) {
            readTimeout = 6000;
        }
    }

    public void setListener(ImageSaveListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * run, and every listener call and file write it triggers, happens on this new thread, not the
     * caller's.
     */
    public void start() {
        new Thread(this, SnapshotWorker.class.getSimpleName()).start();
    }

    @Override
    public void run() {
        // Called first so a preview can show before any network wait.
        if (listener != null) listener.onBitmap(bitmap);

        SnapshotHelper.ShootMode mode = SnapshotHelper.resolveShootMode();
        if (mode == null) {
            mode = ConfigureInfo.IMAGE_SAVE_TYPE;
        }

        // The device is contacted but nothing is read back. After USB requestPhoto or a socket
        // connect-and-close, control falls through to save the local picture.
        if (mode == SnapshotHelper.ShootMode.LOCAL_REMOTE) {
            if (UsbAccessoryLink.getInstance().isConnected()) {
                UsbAccessoryLink.getInstance().requestPhoto();
            } else {
                connect();
                // a failed connect has already handed the local picture on
                if (socket == null) return;
                close();
            }
        } else if (mode == SnapshotHelper.ShootMode.LOCAL_REMOTE_ORIGINAL) {
            // Returns after reading so the fallback below never runs twice. readImage calls
            // notifyFailure itself on a failed or incomplete transfer, and returns at once if
            // connect failed.
            connect();
            readImage();
            return;
        }
        // Reached for LOCAL_ONLY, for LOCAL_REMOTE after its request, and when the configured mode
        // is null.
        notifyFailure();
    }
}

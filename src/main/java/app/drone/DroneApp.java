/*
 * Application singleton that frames and sends drone control commands and parses the drone's
 * replies for two wire protocols. onCreate stores the instance that every static sender reaches
 * through getInstance(), then loads preferences and libraries. onDataReceived picks the protocol
 * branch and records it in the static protocol field that sendFlightMode reads. It resends a
 * handshake at most three times, at least 2 s apart, while the drone's id is still empty, and
 * splits the input into checksummed frames for ProtocolParser. onConnectionChanged resets the
 * resend counter, and prepareForUpgrade uses it up.
 */
package app.drone;

import album.core.model.AlbumConfig;
import app.drone.util.AssetExtractor;
import app.drone.util.FlyPreferences;
import app.drone.util.ProtocolParser;
import app.drone.util.StatusPoller;
import app.drone.util.UserStore;
import com.core.app.base.AppContext;
import app.usb.StreamManager;
import app.snapshot.SnapshotHelper;

import com.google.gson.Gson;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.music.MusicManager;
import com.sj.baselibrary.remote.model.UserBean;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

public class DroneApp extends AppContext {

    /**
     * Set in onCreate and null before that, so every static sender and isRetrying, all of which
     * dereference it, need onCreate to have run.
     */
    public static DroneApp instance;
    public static boolean connected = false;
    public static int droneType = 0;
    public static String addressP;
    public static String addressQ;
    public static String uavId;
    public static String uavVersion;
    public static String rcVersion;
    public static String backupUavId;
    public static String backupUavVersion;
    public static String hardwareTag;
    public static String versionSuffix;
    public static String keyPrefix;
    public static int axisA = 128;
    public static int axisB = 128;
    public static int sizeZ=128;
    /**
     * Trim values sent as the last two bytes of sendTrim's frame; 128 cast to byte goes out as
     * 0x80, and resetTrim restores both to 128.
     */
    public static int trimX = 128;
    public static int trimY = 128;
    private UserBean userBean;
    /**
     * Handshake resends made by onDataReceived, shared by both protocol branches: resends stop
     * once it reaches 3, onConnectionChanged zeroes it and prepareForUpgrade raises it to
     * maxRetry.
     */
    private int retryCount = 0;
    /**
     * Time in ms of the last handshake resend; the next one needs more than 2000 ms to have passed
     * since it.
     */
    private long lastSendTime = 0;
    /**
     * Upper bound for isRetrying and the value prepareForUpgrade assigns; being above 3, it also
     * stops onDataReceived's resends.
     */
    public static int maxRetry = 5;
    /**
     * Last protocol chosen by onDataReceived; sendFlightMode builds its frame layout from it.
     */
    public static ProtocolEnum protocol=ProtocolEnum.SJ;
    /**
     * Null until set elsewhere; isSjEnabled reads null as false.
     */
    public static Boolean sjEnabled=null;
    /** 3 for HACK_FLY, 2 with a linked remote, else 0 (set by WelcomeActivity); 2 selects the 16-bit limit frame. */
    public static int connectionState;
    /** The drone has reported a TF mode (ProtocolParser). */
    public static boolean tfModeSupported;
    public static boolean debugMode = false;
    public static void setToggleEnabled(boolean enabled) {

        byte[] switchData = {};
        getInstance().sendData(switchData);

    }

    /**
     * Sets the three limit fields to 0 and sends them in a 10-byte frame: 0x68, 26, 6, then the
     * converted settings from index 3, which must fit in the 7 bytes up to index 9 or arraycopy
     * throws.
     */
    public static void sendSettings() {
        SJHySettingBean settingBean = new SJHySettingBean();
        settingBean.Limhigh = 0;
        settingBean.Limdistance = 0;
        settingBean.Gohomehigh = 0;
        byte[] source = LGDataUtils.convertSJHySetInfo(settingBean);
        byte[] data = new byte[10];
        data[0]=0x68;
        data[1]=26;
        data[2]=6;
        
        System.arraycopy(source,0,data,3,source.length);
        // Checksum is the XOR of indices 1 through 9, stored in index 9.
        data[data.length-1]=(byte)(data[1]^data[2]^data[3]^data[4]^data[5]^data[6]^data[7]^data[8]^data[9]);
        getInstance().sendData(data);

    }
    /**
     * The mode is cast to one byte, so only its low 8 bits are sent.
     */
    public static void sendFlightMode(int mode) {
        byte[] modeData;
        // HACK_FLY frame: 0x68, 7, 1, mode, then the XOR of bytes 1 to 3; for mode 1 that is 7^1^1
        // = 7.
        if (protocol==ProtocolEnum.HACK_FLY){
            modeData=new byte[5];
            modeData[0]=0x68;
            modeData[1]=7;
            modeData[2]=1;
            modeData[3]=(byte)mode;
            modeData[4]=(byte) (modeData[1]^modeData[2]^modeData[3]);
        }else {
            // SJ frame: 0x5a 0x55 header, length 2, command 14, mode, then the XOR of bytes 2 to 4
            // with the header left out; for mode 1 that is 2^14^1 = 13 (0x0d).
            modeData = new byte[6];
            modeData[0] = (byte) 0x5a;
            modeData[1] = (byte) 0x55;
            modeData[2] = (byte) 2;
            modeData[3] = (byte) 14;
            modeData[4] = (byte) mode;
            modeData[5] = (byte) (modeData[2] ^ modeData[3] ^ modeData[4]);
        }

        getInstance().sendBytes(modeData);

    }
    public static void sendTrim() {

        // Uses the same 0xff 0x53 0x54 header that onMessageReceived filters for, then command
        // 0x10 and the two trim bytes, with no checksum byte.
        byte[] trimData = {(byte) 0xff, 0x53, 0x54, 0x10,(byte) trimX,(byte) trimY};
        getInstance().sendData(trimData);

    }
    public static void reset() {

        byte[] resetData = {};
        getInstance().sendData(resetData);

    }
    public static void sendLand() {

        byte[] landData = {};
        getInstance().sendData(landData);

    }
    public static void sendStopFlight() {

        byte[] data = {};
        getInstance().sendData(data);

    }
    public static void sendReturnHome() {

        byte[] data = {};
        getInstance().sendData(data);

    }
    public static void requestStatus() {

        byte[] statusData = {};
        getInstance().sendData(statusData);

    }
    public static void sendCalibrate() {

        byte[] calibrateData = {};
        getInstance().sendData(calibrateData);

    }
    public static void resetTrim() {

        byte[] resetData = {};
        getInstance().sendData(resetData);
        // The local trim goes back to 128 after the send, so a later sendTrim starts from there.
        trimX = 128;
        trimY = 128;
    }

    public static void requestReading() {
        byte[] data = {};
        getInstance().sendData(data);
    }
    public static void sendRemoteConnect() {
        byte[] data = {};
        getInstance().sendTo("",8086,data);
    }
    /**
     * Builds 0x5a 0x55 02 04 01 07 plus a checksum that XORs bytes 2 to 5: 2^4^1^7 = 0, so the
     * last byte is 0x00. The SJ branch of onDataReceived resends this frame.
     */
    public static void sendHeartbeat() {
        byte []data=new byte[7];
        data[0]=(byte)0x5a;
        data[1]=(byte)0x55;
        data[2]=(byte)2;
        data[3]=(byte)4;
        data[4]=(byte)1;
        data[5]=(byte)7;
        byte check=0x00;
        for(int i=2;i<data.length-1;i++){
            check^=data[i];
        }
        data[6]=check;
        getInstance().sendData(data);
    }
    public static void sendTakeOff() {
        byte[] data = {};
        getInstance().sendData(data);
    }
    public static void requestInfo() {
        byte[] data = {};
        getInstance().sendData(data);
    }
    public static void switchTfResolution(int type) {
        byte[] data = {};
        getInstance().sendData(data);
        LogUtils.write("",type);
    }
    public static void setGimbal(int value) {

        byte[] data = {};
        getInstance().sendData(data);

    }

    /**
     * Handles raw bytes from the link: the SJ branch splits a hex copy of the input into packets,
     * while the HACK_FLY branch walks the byte array directly.
     */
    @Override
    public void onDataReceived(byte[] data) {
        super.onDataReceived(data);
        String source = ByteUtils.toHexString(data);
        // SJ协议
        if (source.startsWith("")) {
            protocol=ProtocolEnum.SJ;
            // Resends the heartbeat while uavId is still empty, at most 3 times per connection and
            // more than 2000 ms apart; the counter is shared with the HACK_FLY branch.
            if (retryCount < 3) {
                if (ByteUtils.isEmpty(uavId)) {
                    long now = System.currentTimeMillis();
                    if (now - lastSendTime > 2000) {
                        sendHeartbeat();
                        lastSendTime = now;
                        retryCount++;
                    }
                }
            }
            String[] packets=source.substring(source.indexOf("")).substring(4).split("");
            try {
                for (String packet : packets) {
                    packet = "" + packet;
                    // Hex characters 4 and 5 hold byte 2, the length; the frame is that value plus
                    // 4 bytes, doubled for hex. A length byte of 2 gives (2+4)*2 = 12 characters,
                    // a 6-byte frame like sendFlightMode's.
                    int length = Integer.parseInt(packet.substring(4, 6), 16);
                    length += 4;
                    length *= 2;
                    // A packet shorter than its declared frame is logged along with the whole
                    // input and skipped, not kept for the next call.
                    if (packet.length() < length) {

                        FileLogger.log("" + packet + "" + source);
                        continue;
                    }
                    byte[] frame = ByteUtils.hexToBytes(packet.substring(0, length));
                    // Only frames whose checksum ProtocolParser accepts are dispatched; the others
                    // are dropped without logging.
                    if (ProtocolParser.isChecksumValid(frame)) {
                        ProtocolParser.dispatchPayload(callback, frame);
                    }
                }
            }catch (Exception e){
                // Any parse error, such as bad hex or a packet too short to hold the length field,
                // abandons the remaining packets of this input.
                e.printStackTrace();
            }
        } else if (data[0]==(byte)0x58&&data.length>=5) {

            protocol=ProtocolEnum.HACK_FLY;
            // Same resend rule as the SJ branch, but it sends sendSettings while backupUavId is
            // still empty.
            if (retryCount < 3) {
                if (ByteUtils.isEmpty(backupUavId)) {
                    long now = System.currentTimeMillis();
                    if (now - lastSendTime > 2000) {
                        sendSettings();
                        lastSendTime = now;
                        retryCount++;
                    }
                }
            }
            // Walks back-to-back frames: byte 2 is an unsigned length, and each frame spans
            // length+4 bytes. With data[2] = 3 and 12 bytes of input, the first 7 bytes are
            // dispatched, and the remaining 5 become the next round if they start with 0x58.
            while(true) {
                int length = ByteUtils.toUnsignedInt(data[2]);
                byte []buffer;
                // A partial frame ends the loop, and its bytes are dropped rather than buffered.
                if (data.length >= length+4) {
                    buffer=new byte[length+4];
                    System.arraycopy(data,0,buffer,0,buffer.length);
                    ProtocolParser.dispatchFrame(callback,buffer);

                } else {
                    break;
                }
               // Fewer than 5 leftover bytes cannot start another frame, which matches the 5-byte
               // minimum in the branch test.
               if (data.length-buffer.length<5){
                   break;
               }
               byte[] remainingData=new byte[data.length-buffer.length];
                System.arraycopy(data,length+4,remainingData,0,remainingData.length);
               if (remainingData[0]==(byte)0x58&&remainingData.length>=5){
                   data=remainingData;
               }else{
                   break;
               }
            }
        }
    }
    /**
     * Refreshes the connected flag and zeroes retryCount, so a new connection gets its 3 handshake
     * resends again.
     */
    @Override
    public void onConnectionChanged() {
        super.onConnectionChanged();
        connected = isDeviceConnected();
        retryCount = 0;
    }
    /**
     * For the FH8856 device type only, sets stream buffering and frame pacing from the stored TF
     * resolution; other resolutions and other devices leave StreamManager unchanged.
     */
    @Override
    public void onDeviceInfoUpdated() {
        super.onDeviceInfoUpdated();
        if (connected) {
            if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
                switch (FlyPreferences.getInstance().getTfResolution()) {
                    case 1:
                        StreamManager.bufferSize = 4;
                        if (isSjEnabled()){
                            if (PlayInfo.firmwareVer.compareTo("")<0){
                                StreamManager.frameIntervalMicros=42426;
                            }else{
                                // 1000*1000/25 = 40000 µs between frames, i.e. 25 fps.
                                StreamManager.frameIntervalMicros=1000 * 1000 / 25;
                            }
                        }else{
                            if (PlayInfo.firmwareVer.compareTo("")<0){
                                StreamManager.frameIntervalMicros=42426;
                            }else{
                                StreamManager.frameIntervalMicros=1000 * 1000 / 25;
                            }
                        }
                        break;
                    case 3:
                        StreamManager.bufferSize = 2;
                        // 1000*1000/15 = 66666 µs with integer division, about 15 fps, together
                        // with a smaller buffer of 2.
                        StreamManager.frameIntervalMicros = 1000 * 1000 / 15;
                        break;
                }
            }
        }
        FileLogger.log(String.format("", StreamManager.bufferSize, StreamManager.frameIntervalMicros));
    }
    public static boolean isSjEnabled(){
        return sjEnabled!=null&&sjEnabled;
    }
    /**
     * Passes to ProtocolParser.dispatchEvent only messages of at least 5 bytes that begin 0xff
     * 0x53 0x54, the header that the trim and reboot frames also use.
     */
    @Override
    public void onMessageReceived(byte[] data) {
        super.onMessageReceived(data);
        if (data.length>=5&&data[0]==(byte)0xff&&data[1]==(byte)0x53&&data[2]==(byte)0x54){
            ProtocolParser.dispatchEvent(callback,data);
        }
    }

    @Override
    public void onCreate() {
        // Stored before anything else, so static helpers that call getInstance() work for the rest
        // of startup.
        instance = this;
        ConfigureInfo.checkTcp = true;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        super.onCreate();
        AppUtils.init(this);
        // LogUtils gets the context that AppUtils.init just stored, so these two calls must stay
        // in this order.
        LogUtils.init(AppUtils.getContext());

        AssetExtractor.initHandFiles(this);
        MusicManager.init(this);
        initLocale();
        ConfigureInfo.IMAGE_SAVE_TYPE = SnapshotHelper.ShootMode.LOCAL_REMOTE;

        // Loads the drone type saved in preferences into the static field.
        droneType = FlyPreferences.getInstance().getDroneType();
        userBean = new UserStore().getUser();  //获取用户信息
    }

    public static void reboot() {
        // 0xff 0x53 0x54 header, command 0x11 and argument 0x01, with no checksum byte.
        byte[] data = {(byte) 0xff, 0x53, 0x54, 0x11, 0x01};
        getInstance().sendData(data);
    }

    /** Only the upgrade frames go to the drone while it updates. */
    public static void prepareForUpgrade() {
        // Because maxRetry is not below 3, onDataReceived sends no more handshakes and isRetrying
        // returns false until onConnectionChanged zeroes the counter.
        StatusPoller.stopPolling();
        getInstance().retryCount = maxRetry;
    }

    public static void applyZoneSetting(ZoneSetting setting) {
        // Only logs the setting as JSON; nothing is sent to the drone.
        FileLogger.log("zone setting: " + new Gson().toJson(setting));
    }

    /** The distance limit switch of the limit settings. */
    public static boolean isLimitEnabled() {
        // Reads the novice preference, so the limit switch follows novice mode.
        return FlyPreferences.getInstance().isNovice();
    }

    public static boolean isLongRangeModel() {
        // True only for connection state 2; states 3 and 0 both give false.
        return connectionState == 2;
    }

    /** The drone has reported its remote's version. */
    public static boolean isRemoteLinked() {
        return !ByteUtils.isEmpty(rcVersion);
    }

    /** The handshake is being resent. */
    public static boolean isRetrying() {
        // True from the first resend until retryCount reaches maxRetry; a count of 0 (nothing
        // resent) and maxRetry (after prepareForUpgrade) both read as not retrying.
        return instance.retryCount > 0 && instance.retryCount < maxRetry;
    }

    public static DroneApp getInstance() {
        return instance;

    }

    private void initLocale() {
        // Gives the album the device's default locale as read at startup, and switches the album
        // on.
        AlbumConfig.getInstance().setLocale(Locale.getDefault()).setEnabled(true);
    }


}

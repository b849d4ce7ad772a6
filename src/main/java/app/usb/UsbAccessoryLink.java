/*
 * Exchanges framed messages with a USB accessory over one file descriptor. Send methods build
 * frames with a shared header layout and queue them in writeQueue, and WriteThread writes them
 * out. ReadThread reads 512-byte blocks, and dispatchFrame routes each payload by type to the
 * StreamCallback, the Handler, a log or the status field. The calls go in order: findAccessory
 * picks the accessory, permission is then checked or requested, and open starts both threads and a
 * once-a-second probe and heartbeat. setHandler must follow open, because open calls close, which
 * clears the handler; startPolling and stopPolling run a separate keep-alive timer.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.core.app.base.AppContext;
import app.snapshot.SnapshotHelper;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class UsbAccessoryLink {

    /**
     * Read only when the singleton is constructed, so changing it later does not resize
     * writeQueue.
     */
    public static int queueCapacity = 2048;

    public static UsbAccessoryLink getInstance() {
        if (instance == null) {
            instance = new UsbAccessoryLink();
        }
        return instance;
    }

    private static UsbAccessoryLink instance;

    private UsbAccessory accessory;

    private ParcelFileDescriptor descriptor;

    private FileInputStream inputStream;

    private FileOutputStream outputStream;

    private StreamCallback listener;

    private ReadThread readThread;

    private WriteThread writeThread;

    private Timer heartbeatTimer;

    private Timer pollTimer;

    private Handler handler;

    private boolean connected;

    /**
     * Loop flags for ReadThread and WriteThread; open sets both true and close sets both false.
     */
    private boolean readRunning = true;

    private boolean writeRunning = true;

    /**
     * Capacity is fixed at construction from queueCapacity (2048). offer() drops a frame rather than
     * blocking when the queue is full.
     */
    private final ArrayBlockingQueue<byte[]> writeQueue = new ArrayBlockingQueue<>(queueCapacity);

    private int sequence = 0;

    /**
     * Holds the first payload byte of the last type-7 frame; close resets it to -1.
     */
    private int status = -1;

    private void sendKeepAlive() {

        byte[] command = new byte[]{(byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x28, (byte) 0x28};

        // Every send method uses this layout: bytes 0-2 lead bytes, 3-4 sequence, 5-6 payload
        // length, 7-8 type, 9 XOR checksum of the payload, 10 left at zero, and the payload from
        // byte 11. A 12-byte payload gives a 23-byte frame.
        byte[] bytes = new byte[11 + command.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, command);

        // Outgoing types: probe 1, keep-alive 3, photo request 4, heartbeat and control data 5, raw
        // data 6.
        setTypeField(bytes, 3);

        applyChecksum(bytes, command);

        System.arraycopy(command, 0, bytes, 11, command.length);


        // 写入队列发送

        writeQueue.offer(bytes);
    }

    private static final byte[] PROBE_PAYLOAD = new byte[]{
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04,
            (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09
    };

    private void sendHeartbeat() {

        byte[] command = new byte[]{(byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x25, (byte) 0x25};

        byte[] bytes = new byte[11 + command.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, command);

        setTypeField(bytes, 5);

        applyChecksum(bytes, command);

        System.arraycopy(command, 0, bytes, 11, command.length);


        // 写入队列发送

        writeQueue.offer(bytes);
    }

    /**
     * Synchronized because the timer threads and callers of the public send methods all number
     * frames. The counter runs 1, 2, ... 0xFFFF and then wraps to 0, so the first frame sent
     * carries 1. Only the first two bytes returned by ByteUtils.intToBytes are stored.
     */
    private synchronized void setSequenceField(byte[] data) {

        sequence++;

        if (sequence > 0xFFFF) sequence = 0;

        byte[] temp = ByteUtils.intToBytes(sequence);

        data[3] = temp[0];

        data[4] = temp[1];

    }


    /**
     * Stores command.length through the same two-byte conversion; dispatchFrame reads it back with
     * ByteUtils.bytesToInt.
     */
    private void setLengthField(byte[] data, byte[] command) {

        byte[] temp = ByteUtils.intToBytes(command.length);

        data[5] = temp[0];

        data[6] = temp[1];

    }

    // 设置消息类型域
    private void setTypeField(byte[] data, int type) {


        data[7] = (byte) type;

        // Outgoing types fit in byte 7, so byte 8 is written as zero.
        data[8] = 0;


    }

    /**
     * XOR of every payload byte, with header bytes left out; for example, payload {0x01, 0x03}
     * gives 0x02, and an empty payload gives 0.
     */
    private void applyChecksum(byte[] data, byte[] command) {

        byte checkByte = 0;

        for (byte b : command) {

            checkByte ^= b;
        }

        data[9] = checkByte;
    }

    /**
     * PROBE_PAYLOAD is only read here, so each call copies the same bytes into a new frame.
     */
    private void sendProbe() {

        byte[] command = PROBE_PAYLOAD;

        byte[] bytes = new byte[11 + command.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, command);

        setTypeField(bytes, 1);

        applyChecksum(bytes, command);

        System.arraycopy(command, 0, bytes, 11, command.length);

        // 写入队列发送

        writeQueue.offer(bytes);


    }

    /**
     * Parses a frame read by ReadThread using the same layout the send methods write.
     */
    private void dispatchFrame(byte[] frame) {

        byte[] sequenceBytes = new byte[]{frame[3], frame[4]};

        ByteUtils.bytesToInt(sequenceBytes);


        byte[] lengthBytes = new byte[]{frame[5], frame[6]};

        int length = ByteUtils.bytesToInt(lengthBytes);


        byte[] typeBytes = new byte[]{frame[7], frame[8]};

        int type = ByteUtils.bytesToInt(typeBytes);


        // Rejects a length that would run past the frame. A 512-byte frame allows at most 501
        // payload bytes, so a length of 600 is logged and dropped.
        if (length < 0 || length > frame.length - 11) {

            LogUtils.logData("丢弃异常数据", ByteUtils.bytesToString(frame));

            return;
        }

        byte[] data = new byte[length];

        System.arraycopy(frame, 11, data, 0, data.length);

        // 按消息类型分发
        switch (type) {

            // Type 3 goes to the callback set by startPolling, together with its length.
            case 3: {
                // read once: stopPolling may clear the field on another thread
                StreamCallback current = listener;
                if (current != null) {
                    current.onData(data, length);
                }
            }
                break;

            case 4:

                LogUtils.logData("拍照照片流", ByteUtils.bytesToString(data));

                break;

            case 5: {
                // With no handler the frame is dropped; this return has the same effect as the
                // break.
                if (handler == null) return;
                Message msg = Message.obtain();
                msg.what = 2702;
                msg.obj = data;
                handler.sendMessage(msg);
            }
                break;

            case 6: {
                if (handler == null) return;
                Message msg = Message.obtain();
                msg.what = 10001;
                msg.obj = data;
                handler.sendMessage(msg);
            }
                break;

            // Types with no case here are ignored. The status assignment keeps the byte's sign, so
            // a payload byte of 0xFF stores -1.
            case 7:
                LogUtils.logData("中继连接状态", ByteUtils.bytesToString(data));
                if (data.length > 0) {
                    status = data[0];
                }

                break;

        }

    }

    public void sendRawData(byte[] data) {

        byte[] bytes = new byte[11 + data.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, data);

        setTypeField(bytes, 6);

        applyChecksum(bytes, data);

        System.arraycopy(data, 0, bytes, 11, data.length);

        // 写入队列发送

        writeQueue.offer(bytes);
    }

    public boolean hasPermission() {

        return usbManager.hasPermission(accessory);
    }

    private UsbManager usbManager;

    private UsbAccessoryLink() {

        usbManager = (UsbManager) AppContext.getContext().getSystemService(Context.USB_SERVICE);

    }

    private static final byte lead1 = (byte) 0xFF;

    private static final byte lead2 = (byte) 0x56;

    private static final byte lead3 = (byte) 0x53;


    class ReadThread extends Thread {
        @Override
        public void run() {

            final int length = 512;

            // 创建字节数组
            byte[] buffer = new byte[length];

            // 读取数据
            try {
                // read() blocks. close() closing the stream makes it throw, and the end of the
                // stream breaks the loop; either ends this thread.
                while (readRunning && null != inputStream) {
                    // 读取字节数据
                    int byteCount = inputStream.read(buffer);
                    // the accessory stream has ended
                    if (byteCount == -1) break;

                    // A read counts as a frame only when it is exactly 512 bytes and starts with
                    // the three lead bytes. Shorter reads, or reads that start elsewhere, are
                    // logged and discarded, and each read is judged on its own.
                    if (byteCount == 512 && buffer[0] == lead1 && buffer[1] == lead2 && buffer[2] == lead3) {
                        byte[] frame = new byte[byteCount];
                        System.arraycopy(buffer, 0, frame, 0, byteCount);
                        // 处理数据
                        dispatchFrame(frame);

                    } else {
                        if (byteCount > 0) {
                            byte[] frame = new byte[byteCount];
                            System.arraycopy(buffer, 0, frame, 0, byteCount);
                            LogUtils.logData("丢弃异常数据", ByteUtils.bytesToString(frame));
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logError(e);
            }
        }
    }

    class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Checks the queue every 10 ms while it is empty. A failed write is printed and the
            // loop moves on to the next frame. The loop ends once close clears writeRunning or
            // nulls outputStream, and any frames left over are then cleared.
            while (writeRunning && null != outputStream) {

                try {

                    if (!writeQueue.isEmpty()) {

                        outputStream.write(writeQueue.poll());

                        outputStream.flush();

                    } else {

                        Thread.sleep(10);

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            writeQueue.clear();
        }
    }


    public boolean isConnected() {
        return connected;
    }

    public boolean findAccessory() {


        // 搜索当前连接的usb设备

        UsbAccessory[] accessories = usbManager.getAccessoryList();

        // No attached accessory, whether given as null or as an empty array, returns false and
        // leaves the accessory field as it was.
        if (accessories == null || accessories.length == 0) {

            LogUtils.log("没有usb设备");
            return false;
        }

        // Takes the first accessory whose manufacturer string matches and keeps it for
        // hasPermission, requestPermission and open.
        for (int i = 0; i < accessories.length; i++) {

            LogUtils.logTagged("accessory", accessories[i].getManufacturer());
            if ("vison".equals(accessories[i].getManufacturer())) {

                accessory = accessories[i];

                LogUtils.log("找到设备");

                return true;
            }
        }


        return false;


    }

    /**
     * Asks for access to the accessory chosen by findAccessory; the answer comes back as a
     * broadcast with this action.
     */
    public void requestPermission() {

        String ACTION_USB_PERMISSION = "com.valdelix.usb.permission";


        Intent intent = new Intent(ACTION_USB_PERMISSION);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, 0);

        usbManager.requestPermission(accessory, pendingIntent);
    }


    public void open() {


        // Calling close first stops earlier threads and the heartbeat, clears the queue and drops
        // the handler, so open can be called again.
        close();

        LogUtils.log("--------USB Start");


        writeRunning = true;

        readRunning = true;


        // If openAccessory returns null, nothing is started and connected stays false, as close
        // left it.
        descriptor = usbManager.openAccessory(accessory);


        if (null != descriptor) {


            // Both streams share one descriptor: ReadThread uses the read side and WriteThread the
            // write side.
            FileDescriptor fd = descriptor.getFileDescriptor();

            inputStream = new FileInputStream(fd);

            outputStream = new FileOutputStream(fd);

            readThread = new ReadThread();

            writeThread = new WriteThread();

            readThread.start();

            writeThread.start();

            connected = true;

            // 每秒发送一次 heartBeat


            if (heartbeatTimer != null) {

                heartbeatTimer.cancel();

            }

            heartbeatTimer = new Timer();


            // Every 1000 ms, starting now, queues a probe frame followed by a heartbeat frame.
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    sendProbe();

                    sendHeartbeat();
                }
            }, 0, 1000);


        } else {

            LogUtils.log("parcelFileDescriptor == null");
        }
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The flags are cleared first so that both loops stop. Closing the input stream then makes a
     * blocked read throw, which ends ReadThread. The poll timer and the listener are left to
     * stopPolling.
     */
    public void close() {

        LogUtils.log("--------USB Stop");


        connected = false;

        writeRunning = false;

        readRunning = false;

        writeQueue.clear();

        handler = null;

        status = -1;

        try {

            if (inputStream != null) {

                inputStream.close();

                inputStream = null;
            }

            if (outputStream != null) {

                outputStream.close();

                outputStream = null;
            }

            if (readThread != null) {

                readThread.interrupt();

                readThread = null;

            }

            if (writeThread != null) {

                writeThread.interrupt();

                writeThread = null;

            }

            if (heartbeatTimer != null) {

                heartbeatTimer.cancel();

                heartbeatTimer = null;
            }

            if (descriptor != null) {

                LogUtils.log("--fileDescriptor.close--");

                descriptor.close();

                descriptor = null;
            }
        } catch (Exception e) {

            LogUtils.logError("stop Exception=" + e.getMessage());
        }
    }


    public void requestPhoto() {

        // The payload comes from SnapshotHelper.buildHeader and is sent as type 4.
        byte[] command = SnapshotHelper.buildHeader();

        byte[] bytes = new byte[11 + command.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, command);

        setTypeField(bytes, 4);

        applyChecksum(bytes, command);

        System.arraycopy(command, 0, bytes, 11, command.length);


        // 写入队列发送

        writeQueue.offer(bytes);


    }

    /**
     * Sent as type 5, the same type as the heartbeat.
     */
    public void sendControlData(byte[] command) {

        byte[] bytes = new byte[11 + command.length];

        bytes[0] = lead1;

        bytes[1] = lead2;

        bytes[2] = lead3;

        // 设置消息序列号

        setSequenceField(bytes);

        // 设置数据长度域

        setLengthField(bytes, command);

        setTypeField(bytes, 5);

        applyChecksum(bytes, command);

        System.arraycopy(command, 0, bytes, 11, command.length);


        // 写入队列发送

        writeQueue.offer(bytes);


    }


    /**
     * Replaces the callback and any running poll timer. A keep-alive frame is then queued every
     * second from now, and onConnected is called on the new callback.
     */
    public void startPolling(StreamCallback listener) {

        this.listener = listener;

        if (pollTimer != null) {

            pollTimer.cancel();

        }

        pollTimer = new Timer();

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                sendKeepAlive();

            }
        }, 0, 1000);
        if (this.listener != null) {
            this.listener.onConnected();
        }
    }

    public void stopPolling() {

        // Frames dispatched after this are not delivered. One that dispatchFrame has already read
        // the field for may still reach the old callback.
        listener = null;


        if (pollTimer != null) {

            pollTimer.cancel();

            pollTimer = null;
        }

    }
}

/*
 * Supplies what the snapshot worker needs: the capture mode for the connected device, the header
 * bytes sent first on the image socket, and an offscreen GL pass that re-renders a decoded bitmap
 * through a filter. resolveShootMode reads global state from PlayInfo, RendererManager and the USB
 * link. The header builders depend on no state. applyEffect builds and tears down its own EGL
 * context on the calling thread.
 */
package app.snapshot;

import android.graphics.Bitmap;

import app.usb.UsbAccessoryLink;
import app.core.camera.render.egl.RenderContext;
import app.core.camera.render.egl.RenderSurface;
import app.media.video.opengl.filter.base.Filter;
import app.core.camera.render.filter.frame.ImageFrame;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.manager.FilterFactory;
import app.media.video.opengl.manager.RendererManager;
import app.core.camera.render.util.GlUtil;
import app.media.video.opengl.layout.PositionMode;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * 拍照辅助类
 */
public class SnapshotHelper {

    /**
     * 拍照模式
     */
    public enum ShootMode {
        LOCAL_ONLY, //仅本地拍照
        /**
         * Saves the local picture; the device is also contacted over USB or the socket, but no
         * image is read back.
         */
        LOCAL_REMOTE,
        LOCAL_REMOTE_ORIGINAL//本地+远端原始图像
    }

    /**
     * 如何拍照
     *
     * @return 拍照模式, 可能为空
     */
    public static ShootMode resolveShootMode() {
        // Checks run in a fixed order and the first match wins. Listed device types and ids, then
        // certain firmware on one device type, then a non-main camera all force LOCAL_ONLY before
        // the effect and USB checks are reached.
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_720.getId()
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
            LogUtils.warn("872仅本地拍照");
            FileLogger.log("872仅本地拍照");
            return ShootMode.LOCAL_ONLY;
        }

        if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048) {
            if ("V3.2.6".equals(PlayInfo.firmwareVer)
                    || "V3.2.5".equals(PlayInfo.firmwareVer)) {
                FileLogger.log("错误过渡程序仅本地拍照");
                return ShootMode.LOCAL_ONLY;
            }
        }

        if (PlayInfo.cameraIndex != 0) {
            LogUtils.warn("非主镜头仅本地拍照");
            FileLogger.log("非主镜头仅本地拍照");
            return ShootMode.LOCAL_ONLY;
        }

        // While an effect is rendering, the raw original is not fetched; only LOCAL_REMOTE is
        // returned.
        if (RendererManager.getInstance().hasEffect()) {
            LogUtils.warn("效果渲染中不取原图");
            FileLogger.log("效果渲染中不取原图");
            return ShootMode.LOCAL_REMOTE;
        }

        if (UsbAccessoryLink.getInstance().isConnected()) {
            return ShootMode.LOCAL_REMOTE;
        }

        // Null leaves the choice to the configured default in SnapshotWorker.run. This method
        // never returns LOCAL_REMOTE_ORIGINAL, so that mode comes only from configuration.
        return null;
    }

    /**
     * 建立连接时发送的头部信息
     *
     * @return bytes
     */
    public static byte[] buildHeader() {
        // Fourteen bytes: the ten-byte 0 to 9 prefix shared by all three headers, two equal type
        // bytes, then two zero bytes.
        byte[] header = new byte[14];
        header[0] = (byte) 0;
        header[1] = (byte) 1;
        header[2] = (byte) 2;
        header[3] = (byte) 3;
        header[4] = (byte) 4;
        header[5] = (byte) 5;
        header[6] = (byte) 6;
        header[7] = (byte) 7;
        header[8] = (byte) 8;
        header[9] = (byte) 9;
        header[10] = (byte) 0x11;
        header[11] = (byte) 0x11;
        header[12] = (byte) 0x00;
        header[13] = (byte) 0x00;
        return header;
    }

    /**
     * 建立连接时发送的头部信息 V2
     *
     * @return bytes
     */
    public static byte[] buildHeaderV2() {
        // Uses the same prefix with different type bytes and no trailing zeros, twelve bytes in
        // all. SnapshotWorker.connect chooses among the three builders by firmware and device
        // type.
        byte[] header = new byte[12];
        header[0] = (byte) 0;
        header[1] = (byte) 1;
        header[2] = (byte) 2;
        header[3] = (byte) 3;
        header[4] = (byte) 4;
        header[5] = (byte) 5;
        header[6] = (byte) 6;
        header[7] = (byte) 7;
        header[8] = (byte) 8;
        header[9] = (byte) 9;
        header[10] = (byte) 0x16;
        header[11] = (byte) 0x16;
        return header;
    }

    /**
     * 建立连接时发送的头部信息
     *
     * @return bytes
     */
    public static byte[] buildInfoHeader() {
        String info = "name=Acme&model=Drone 1";
        byte[] msg = ByteUtils.toBytes(info);
        // Layout is the prefix, two type bytes, one length byte at index 12, then the text from
        // index 13, so an n-byte message gives 13 + n bytes.
        byte[] header = new byte[13 + msg.length];
        header[0] = (byte) 0;
        header[1] = (byte) 1;
        header[2] = (byte) 2;
        header[3] = (byte) 3;
        header[4] = (byte) 4;
        header[5] = (byte) 5;
        header[6] = (byte) 6;
        header[7] = (byte) 7;
        header[8] = (byte) 8;
        header[9] = (byte) 9;
        header[10] = (byte) 0x17;
        header[11] = (byte) 0x17;
        // The cast keeps only the low eight bits, so the text must stay short enough for one byte
        // to hold its length.
        header[12] = (byte) msg.length;
        System.arraycopy(msg, 0, header, 13, msg.length);
        return header;
    }

    /**
     * 根据效果处理图像
     *
     * @param source   原图
     * @param type     效果类型
     * @param mode     位置模式
     * @param scale    当前缩放大小
     * @param offsetX  X轴偏移
     * @param offsetY  Y轴偏移
     * @return  拍照图像
     */
    public static Bitmap applyEffect(Bitmap source, FilterType type, PositionMode mode, float scale, float offsetX, float offsetY) {
        // A null source returns null before any GL object is created.
        if (source == null) return null;

        int width = source.getWidth();
        int height = source.getHeight();

        // Creates a new context and a surface sized to the source, so the captured output has the
        // input's resolution.
        RenderContext renderContext = new RenderContext();
        RenderSurface renderSurface = new RenderSurface(renderContext, width, height);

        renderSurface.start();

        ImageFrame imageFrame = new ImageFrame();
        imageFrame.load(source, width, height);

        Filter filter = FilterFactory.createFilter(type);

        int texture = GlUtil.createTexture(imageFrame.getTexture());
        imageFrame.setSize(width, height);
        imageFrame.init(width, height);
        imageFrame.setViewport(width, height);
        filter.setSize(width, height);
        filter.setViewport(width, height);

        renderSurface.start();

        // The frame draws the uploaded bitmap and returns the texture it produced, which becomes
        // the filter's input; capture then reads what the filter drew on the surface.
        texture = imageFrame.draw(texture);
        filter.drawTexture(texture);

        Bitmap captureBitmap = renderSurface.capture();


        // GL objects are released while the context still exists, before the surface stops and the
        // context is released.
        imageFrame.release();
        filter.release();

        renderSurface.stop();
        renderContext.release();

        return captureBitmap;
    }

}

/*
 * Keeps track of the Wi-Fi and cellular networks that Android's ConnectivityManager reports, and
 * routes traffic between them on API levels above 23. bindCellular() requests a cellular network
 * with internet capability and, once it is available, binds the whole process to it, so default
 * sockets use it. bindWifi() requests a Wi-Fi network and only remembers it. createSocket,
 * createSocketWithTimeout and getSocketFactory then bind their sockets to that Wi-Fi network while
 * it is known, and fall back to default routing otherwise. Both networks are set and cleared from
 * ConnectivityManager callbacks, so the path a new socket takes depends on what has been reported
 * by then.
 */
package app.usb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

/**
 * Wifi及移动网络连接类
 */

public class NetworkBinder {

    private static NetworkBinder instance;

    private NetworkBinder() {
    }

    /**
     * Creates the single instance on the first call; the ConnectivityManager field is fetched
     * then, from AppUtils.getContext().
     */
    public static NetworkBinder getInstance() {
        if (instance == null) {
            instance = new NetworkBinder();
        }
        return instance;
    }

    /**
     * 用于网络绑定
     */
    private final ConnectivityManager connectivityManager =
            (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * wifi网络
     */
    private Network wifiNetwork;

    /**
     * 移动网络
     */
    private Network cellularNetwork;
    /**
     * 移动网络是否绑定
     */
    private boolean cellularBound;

    /**
     * 绑定移动数据
     */
    public void bindCellular() {
        // Build.VERSION_CODES.M is API 23, so this check and the others in this class need API 24
        // or later; below that the method does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!cellularBound) {
                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                // The flag is set before the request rather than in onAvailable, so further calls
                // while the request is pending do not file a second one; onLost clears it so the
                // next call requests again.
                cellularBound = true;
                connectivityManager.requestNetwork(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        cellularNetwork = network;
                        // Binding the process makes cellular the default for the app's traffic,
                        // including the plain sockets from the fallback branches of createSocket,
                        // createSocketWithTimeout and getSocketFactory.
                        boolean bindResult = connectivityManager.bindProcessToNetwork(network);
                        LogUtils.infoWithFlag("cellular onAvailable", bindResult);
                        FileLogger.log("cellular onAvailable " + bindResult);
                        cellularBound = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        LogUtils.info("cellular onLost");
                        FileLogger.log("cellular onLost");
                        // Clearing the flag lets bindCellular() file a fresh request; the process
                        // binding itself is not changed here.
                        cellularNetwork = null;
                        cellularBound = false;
                    }
                });
            }
        }
    }

    /**
     * 绑定WiFi获取的socket
     */
    public Socket createSocket(String ip, int port) throws IOException {
        // Wi-Fi is used only after bindWifi() has received onAvailable. bindSocket must run on the
        // unconnected socket before connect(), which is why the socket is created empty first.
        if (wifiNetwork != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Socket socket = new Socket();
            wifiNetwork.bindSocket(socket);
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress);
            return socket;
        } else {
            // This constructor connects at once over the default route, which is the cellular
            // network if bindCellular() has bound the process.
            return new Socket(ip, port);
        }
    }

    /**
     * 绑定WiFi获取的socket
     */
    public Socket createSocketWithTimeout(String ip, int port, int timeout) throws IOException {
        // Both branches apply the timeout; the fallback socket takes the default routing.
        if (wifiNetwork != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Socket socket = new Socket();
            wifiNetwork.bindSocket(socket);
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            // 等同于socket.connect(socketAddress),但允许指定一个连接时间限制。
            socket.connect(socketAddress, timeout);
            return socket;
        } else {
            // Uses the same default route as createSocket's fallback, but the socket is created
            // unconnected so the timeout in milliseconds can apply; 0 means wait without limit.
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
            return socket;
        }
    }

    /**
     * 获取用于网络连接的SocketFactory
     */
    public SocketFactory getSocketFactory() {
        // Sockets from the Wi-Fi network's factory are already bound to it, so callers that need a
        // factory get the same routing as createSocket.
        if (wifiNetwork != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return wifiNetwork.getSocketFactory();
        } else {
            return SocketFactory.getDefault();
        }
    }

    /**
     * 绑定WiFi
     */
    public void bindWifi() {
        // No flag guards this, so every call files another request with its own callback, and any
        // of them may set or clear wifiNetwork.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.requestNetwork(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    LogUtils.info("wifi onAvailable");
                    FileLogger.log("wifi onAvailable");
                    // The network is only stored, not bound process-wide, so Wi-Fi carries just
                    // the sockets made through this class.
                    wifiNetwork = network;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LogUtils.info("wifi onLost");
                    FileLogger.log("wifi onLost");
                    wifiNetwork = null;
                }
            });
        }
    }
}

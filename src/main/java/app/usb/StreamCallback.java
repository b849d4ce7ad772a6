/*
 * Callback through which TcpClient and UdpClient report connection state and received bytes.
 */
package app.usb;

interface StreamCallback {

    void onData(byte[] data, int dataLength);
    /**
     * 成功 连接
     */
    void onConnected();

    /**
     * 初始化失败
     */
    void onConnectFailed();

}

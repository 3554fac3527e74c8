/*
 * On its own thread, checks whether the fax server accepts a TCP connection and reports the
 * outcome to the activity's handler. It sends message 1 when the connection succeeds within 2000
 * ms, and message 2 on an unknown host, a timeout or any other I/O error.
 */
package app.base;

import app.net.ServerInfo;
import com.example.faxtest.activity.SendFaxActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ServerConnectThread extends Thread {
    public final SendFaxActivity activity;

    public ServerConnectThread(SendFaxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Socket socket = new Socket();
            try {
                // The 2000 ms limit bounds how long the thread waits; a timeout arrives as an
                // IOException and leads to message 2.
                socket.connect(new InetSocketAddress(SendFaxActivity.getServerHost(this.activity), ServerInfo.Holder.instance.port), 2000);
            } finally {
                // The socket is closed in every case. If close itself throws, message 2 is sent
                // even after a successful connect.
                socket.close();
            }
            this.activity.handler.sendEmptyMessage(1);
        } catch (UnknownHostException e) {
            this.activity.handler.sendEmptyMessage(2);
        } catch (IOException e2) {
            this.activity.handler.sendEmptyMessage(2);
        }
    }
}

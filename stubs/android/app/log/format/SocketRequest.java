/* Stand-in for the device-profiling SDK (not served by any registry here): sends one event message to a host over a plain socket. */
package app.log.format;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketRequest implements Runnable {
    public final String host;
    public final int port;
    public final String message;
    public final int timeoutMs;

    public SocketRequest(String host, int port, String message, int timeoutMs) {
        this.host = host;
        this.port = port;
        this.message = message;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            LogHelper.logWarn(LogHelper.tagFor(SocketRequest.class), e.toString());
        }
    }
}

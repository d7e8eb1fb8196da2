/*
 * Stand-in for the device-profiling SDK (not served by any registry here): its HttpURLConnection client. An https answer is
 * checked against the pins through CertPinner before it counts.
 */
package app.log.format;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class UrlConnectionClient extends CertPinner {
    public static int clientSeed;
    public static int clientMarker;

    public final ByteTable keyTable;
    public URL currentUrl;
    public HttpURLConnection connection;

    public UrlConnectionClient(ByteTable keyTable, PinningContext sink, byte[][] certPins, byte[][] keyPins) {
        super(sink, certPins, keyPins);
        this.keyTable = keyTable;
    }

    @Override
    public String getHost() {
        return currentUrl == null ? null : currentUrl.getHost();
    }

    @Override
    public int lookupPin(String url) {
        return open(url, "GET", null);
    }

    @Override
    public int verifyHash(String url, byte[] body) {
        return open(url, "POST", body);
    }

    @Override
    public void reset() {
        if (connection != null) connection.disconnect();
        connection = null;
    }

    private int open(String url, String method, byte[] body) {
        reset();
        try {
            currentUrl = new URL(url);
            connection = (HttpURLConnection) currentUrl.openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : pins.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (connection instanceof HttpsURLConnection) {
                int pinned = verifyChain(true,
                        Arrays.asList(((HttpsURLConnection) connection).getServerCertificates()), getHost());
                if (pinned != RESULT_SUCCESS) code = pinned;
            }
            result.resultCode = code;
        } catch (UnknownHostException e) {
            result.resultCode = RESULT_UNKNOWN_HOST;
        } catch (SocketTimeoutException e) {
            result.resultCode = RESULT_READ_TIMEOUT;
        } catch (IOException e) {
            result.resultCode = RESULT_FAIL;
        }
        return result.resultCode;
    }
}

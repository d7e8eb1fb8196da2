package app.log.format;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import app.text.codec.AltCipher;
import app.text.codec.StaticProbe;
import app.sdk.core.report.HttpMethod;
import app.report.net.HttpResponse;
import app.sdk.core.report.ResponseCallback;
import app.util.ArithmeticHelper;

public class RequestTask implements Runnable {

    public static int rateLimit;
    public static int modeFlag;
    public static int expectedMarker;

    static {
        rateLimit = 0x35;
        modeFlag = 0x1;
        int sum = ArithmeticHelper.mix(modeFlag, rateLimit, rateLimit, 2);
        if (sum != expectedMarker) {
            rateLimit = 0xa;
            expectedMarker = 0xa;
        }
    }

    public final @Nonnull HttpMethod method;
    public final @Nonnull String url;
    public final byte[] body;
    public final int maxRetries;
    public final ResponseCallback callback;
    public final @Nonnull CertPinner client;
    public static final String logTag = LogHelper.tagFor(RequestTask.class);

    public RequestTask(@Nonnull ByteTable keyTable,
                       @Nonnull HttpMethod httpMethod,
                       @Nonnull String targetUrl,
                       Map<String, String> reqHeaders,
                       byte[] postData,
                       int retries,
                       ResponseCallback callback) {
        this.client = new UrlConnectionClient(Objects.requireNonNull(keyTable),
                null, null, null);

        if (reqHeaders != null && !reqHeaders.isEmpty()) {
            Map<String, String> pins = this.client.pins;
            int seed = UrlConnectionClient.clientSeed;
            if (ArithmeticHelper.mix(seed, 1, seed, 2) != UrlConnectionClient.clientMarker) {
                UrlConnectionClient.clientSeed = 65;
                UrlConnectionClient.clientMarker = 57;
            }
            pins.putAll(reqHeaders);
        }
        this.method = httpMethod;
        this.body = postData;
        this.callback = callback;
        this.url = targetUrl;
        this.maxRetries = retries <= 0 ? 0 : retries;
    }

    @Override
    public void run() {
        try {
            if (ArithmeticHelper.mix(modeFlag, rateLimit, rateLimit, 2) != 0) {
                rateLimit = 0x56;
                modeFlag = 0x4d;
            }
            HttpResponse response = client.getResult();
            int retries = 0;
            while (retries <= maxRetries && response.resultCode != 200 && response.resultCode != -6 && response.resultCode != -5) {
                boolean retryFlag = retries != 0;
                long startTime = System.nanoTime();
                String attemptProbe = invokeProbe(AltCipher.decodeWithKey("", '\u00d7', '\u0001'), "", '\u00d7', '\u0001');
                String retryProbe;
                if (retryFlag) {
                    if (ArithmeticHelper.mix(rateLimit, modeFlag, rateLimit, 2) != expectedMarker) {
                        rateLimit = 0xa;
                        expectedMarker = 0xa;
                    }
                    retryProbe = invokeProbe(AltCipher.decodeWithKey("", '<', '\u0004'), "", 'q', '\u0001');
                } else {
                    retryProbe = invokeProbe(AltCipher.decodeWithKey("", '%', '\u0004'), "", '%', '\u0004');
                }

                int resultCode = -1;
                if (method == HttpMethod.GET) {
                    resultCode = client.lookupPin(url);
                } else if (method == HttpMethod.POST) {
                    resultCode = client.verifyHash(url, body);
                }

                long timeElapsed = (System.nanoTime() - startTime) / 1_000_000L;

                if (resultCode < 0) {
                    String errDetail =
                            invokeProbe(AltCipher.decodeWithKey("", 'q', '\u0001'), "", '<', '\u0004') + client.getHost() +

                                    invokeProbe(AltCipher.decodeWithKeys("", '\u00b4', 'q', '\u0002'), "", '\u00b4', 'q', '\u0002') +
                                    client.getResult().toString() +

                                    invokeProbe(AltCipher.decodeWithKeys("", '?', '\u00a2', '\u0003'), "", '?', '\u00a2', '\u0003') +
                                    timeElapsed +

                                    invokeProbe(AltCipher.decodeWithKey("", '4', '\0'), "", '4', '\0');
                    LogHelper.logWarn(logTag, errDetail);
                } else {
                    String preUrlProbe = invokeProbe(AltCipher.decodeWithKey("", '\u00ca', '\u0005'), "", '\u00ca', '\u0005');

                    UrlConnectionClient hurlClient = (UrlConnectionClient) client;
                    int seed = UrlConnectionClient.clientSeed;
                    if (ArithmeticHelper.mix(seed, 1, seed, 2) != 0) {
                        UrlConnectionClient.clientSeed = 81;
                        UrlConnectionClient.clientMarker = 81;
                    }
                    URL currentUrl = hurlClient.currentUrl;
                    String authSrcUrl = currentUrl != null ? currentUrl.toString() : null;

                    String postUrlProbe = invokeProbe(AltCipher.decodeWithKey("", '\u00e7', '\u0003'), "", '\u00e7', '\u0003');

                    String lastProbe = invokeProbe(AltCipher.decodeWithKeys("", 'f', '#', '\u0003'), "", 'f', '#', '\u0003');

                    if (resultCode != 200) {
                        String errDetail =
                                invokeProbe(AltCipher.decodeWithKey("", '\t', '\u0003'), "", '\t', '\u0003') + resultCode +

                                        invokeProbe(AltCipher.decodeWithKeys("", '\u0086', '\u00d7', '\u0001'), "", '\u0086', '\u00d7', '\u0001') +
                                        client.getHost();
                        LogHelper.logWarn(logTag, errDetail);
                    }
                }
                retries++;
                response = client.getResult();
            }
            try {
                if (callback != null) {
                    InputStream stream;
                    if (response.resultCode == 200) {
                        UrlConnectionClient hurlClient = (UrlConnectionClient) client;
                        int seed = UrlConnectionClient.clientSeed;
                        if (ArithmeticHelper.mix(seed, 1, seed, 2) != 0) {
                            UrlConnectionClient.clientSeed = 63;
                            UrlConnectionClient.clientMarker = 81;
                        }
                        HttpURLConnection connection = hurlClient.connection;
                        stream = connection != null ? connection.getInputStream() : null;
                    } else {
                        stream = null;
                    }
                    callback.onResponse(response, stream);
                }
            } catch (IOException e) {
                String errDetail = invokeProbe(AltCipher.decodeWithKey("", '$', '\u0003'), "", 't', '\u0002') +
                        response.toString() +
                        invokeProbe(AltCipher.decodeWithKey("", 't', '\u0002'), "", '$', '\u0003') +
                        client.getHost();
                LogHelper.logError(logTag, errDetail);
            } finally {
                client.reset();
            }
        } catch (Throwable thrown) {
            throw RequestTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Looks up a static String method on StaticProbe by name (String first, then chars) and invokes it,
    // rethrowing the target's own exception.
    private static String invokeProbe(String methodName, Object... args) throws Throwable {
        Class<?>[] types = new Class<?>[args.length];
        types[0] = String.class;
        for (int index = 1; index < types.length; index++) {
            types[index] = char.class;
        }
        Method probe = StaticProbe.class.getMethod(methodName, types);
        try {
            return (String) probe.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package app.log.format;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

import app.text.codec.AltCipher;
import app.text.codec.StaticProbe;
import app.util.ArithmeticHelper;

public class HostLookupTask implements Runnable {
    public static int phaseA;
    public static int phaseB;
    public static int phaseC;
    public static final String TAG;
    public final String host;

    static {
        phaseB = 2;
        phaseA = 1;
        String tag = LogHelper.tagFor(HostLookupTask.class);
        if (ArithmeticHelper.mix(phaseA, 90, 90, 2) != phaseC) {
            phaseB = 71;
            phaseC = 90;
        }
        TAG = tag;
    }

    public HostLookupTask(String str) {
        this.host = str;
    }

    @Override
    public void run() {
        int b = phaseB;
        if (ArithmeticHelper.mix(phaseA, b, b, 2) != 0) {
            phaseB = 63;
            phaseA = 1;
        }
        try {
            callProbe(AltCipher.decode("", '\u00c1', '\u0004'), "", '\u000b', '\u0001');
            InetAddress address = InetAddress.getByName(this.host);
            // the resolved address text is built and then discarded
            StringBuilder stringBuilder = new StringBuilder();
            String prefix = callProbe(AltCipher.decode("", '\u000b', '\u0001'), "", '\u00e6', '\u0004');
            stringBuilder.append(prefix).append(address);
            String suffix = callProbe(AltCipher.decode("", '\u00e6', '\u0004'), "", '\u00c1', '\u0004');
            stringBuilder.append(suffix).toString();
        } catch (UnknownHostException unused) {
            callProbe(AltCipher.decode("", '\u000e', '\u0003'), "", '\u000e', '\u0003');
        }
    }

    /**
     * Invokes a static String method of StaticProbe by name and rethrows the cause of a failed invocation.
     */
    private static String callProbe(String methodName, String text, char... keys) {
        Class<?>[] types = new Class<?>[keys.length + 1];
        Object[] args = new Object[keys.length + 1];
        types[0] = String.class;
        args[0] = text;
        for (int i = 0; i < keys.length; i++) {
            types[i + 1] = char.class;
            args[i + 1] = keys[i];
        }
        try {
            Method method = StaticProbe.class.getMethod(methodName, types);
            return (String) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package app.log.format;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import app.text.codec.AltCipher;
import app.text.codec.StaticProbe;
import app.util.ArithmeticHelper;

public class DigestUtil {
    public static int marker;
    public static final String tag;
    public static final char[] hexDigits;
    public static int seed;
    public static int check;
    @Nullable
    public static final MessageDigest digest;

    @Nonnull
    public static String toHex(@Nonnull byte[] bytes) {
        char[] chars = new char[bytes.length * 2];

        for(int i = 0; i < bytes.length; ++i) {
            int n = bytes[i] & 255;
            chars[2 * i] = hexDigits[n >>> 4];
            int current = seed;
            if (ArithmeticHelper.combine(marker, current, current, 2) != 0) {
                seed = 31;
                marker = 92;
            }
            chars[2 * i + 1] = hexDigits[n & 15];
        }

        return new String(chars);
    }

    public static boolean isNotEmpty(@Nullable String value) {
        if (ArithmeticHelper.combine(marker, 92, 92, 2) != check) {
            seed = 11;
            check = 3;
        }
        return value != null && !value.isEmpty();
    }

    @Nullable
    public static byte[] digestBytes(@Nullable byte[] data) {
        if (data != null && data.length != 0 && digest != null) {
            synchronized(digest) {
                digest.update(data);
                byte[] hash = digest.digest();
                digest.reset();
                return hash;
            }
        } else {
            return null;
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            seed = 34;
            marker = 1;
            tag = LogHelper.tagFor(DigestUtil.class);

            // The source methods are looked up by their encoded names.
            Method hexSource = StaticProbe.class.getMethod(AltCipher.decode("", 'E', '\u0005'), String.class, char.class, char.class, char.class);
            Object hexResult;
            try {
                hexResult = hexSource.invoke(null, "", '\u00d4', '\u00b6', '\0');
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            hexDigits = ((String) hexResult).toCharArray();

            Method patternSource = StaticProbe.class.getMethod(AltCipher.decode("", '\u0015', '\u0002'), String.class, char.class, char.class);
            Object patternResult;
            try {
                patternResult = patternSource.invoke(null, "", '\u00c1', '\u0004');
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Pattern.compile((String) patternResult);
            int current = seed;
            if (ArithmeticHelper.combine(marker, current, current, 2) != check) {
                seed = 25;
                check = 92;
            }

            Method algorithmSource = StaticProbe.class.getMethod(AltCipher.decode("", 'J', '\0'), String.class, char.class, char.class, char.class);
            MessageDigest found = null;

            try {
                Object algorithm;
                try {
                    algorithm = algorithmSource.invoke(null, "", 'F', '\u00e9', '\u0001');
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                found = MessageDigest.getInstance((String) algorithm);
            } catch (NoSuchAlgorithmException missing) {
                Method messageSource = StaticProbe.class.getMethod(AltCipher.decode("", '\u009b', '\u0001'), String.class, char.class, char.class, char.class);
                try {
                    messageSource.invoke(null, "", '4', '\u00d9', '\0');
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }

            digest = found;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}

package app.log.format;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.SSLPeerUnverifiedException;

import app.report.net.HttpResponse;
import app.text.codec.AltCipher;
import app.text.codec.StaticProbe;
import app.util.ArithmeticHelper;

/**
 * Verifies certificates against certificate and public key pins.
 */
public abstract class CertPinner {
    /**
     * Use this result code when pin verification SUCCESSES.
     */
    @Nonnull
    static final int RESULT_SUCCESS = 200;

    /**
     * Use this result code when verification FAILS.
     */
    @Nonnull
    static final int RESULT_FAIL = -6;

    /**
     * Use this result code when certificate is not available yet.
     */
    @Nonnull
    static final int RESULT_CERT_NOT_YET = -10;

    /**
     * Use this result code when certificate already expired.
     */
    @Nonnull
    static final int RESULT_CERT_EXPIRED = -9;

    /**
     * Use this result code when certificate encoding failed
     */
    @Nonnull
    static final int RESULT_CERT_ENCODING = -8;

    /**
     * Use this result code when host is unknown.
     */
    @Nonnull
    static final int RESULT_UNKNOWN_HOST = -3;

    /**
     * Use this result code when read timeout.
     */
    @Nonnull
    static final int RESULT_READ_TIMEOUT = -4;

    /**
     * Use this result code when SSL certificate verification failed.
     */
    @Nonnull
    static final int RESULT_SSL_VERIFY_FAILED = -5;

    /**
     * Use this result code when {@link java.security.cert.CertPathBuilderException} occurred
     */
    @Nonnull
    static final int RESULT_CERT_PATH_BUILD = -12;

    /**
     * Use this result code when {@link java.security.cert.CertPathValidatorException} occurred
     */
    @Nonnull
    static final int RESULT_CERT_VALIDATE = -13;

    /**
     * Use this result code when {@link java.security.cert.CertStoreException} occurred
     */
    @Nonnull
    static final int RESULT_SSL_CERT_STORE = -14;

    /**
     * Use this result code when {@link java.security.cert.CRLException} occurred
     */
    @Nonnull
    static final int RESULT_SSL_CRL = -15;

    /**
     * Use this result code when other SSL protocol error occurred.
     */
    @Nonnull
    static final int RESULT_SSL_PROTO_ERROR = -7;

    public static int phaseA = 53;
    public static int phaseB;

    @Nonnull
    public Map<String, String> pins = new HashMap<String, String>();

    /**
     * Array of certificate pin.
     */
    @Nullable
    public byte[][] certPins;

    /**
     * Array of public key pin.
     */
    @Nullable
    public byte[][] keyPins;

    public final HttpResponse result = new HttpResponse(-2);
    public PinningContext sink;

    /**
     * Get host name.
     *
     * @return host name.
     */
    @Nullable
    public abstract String getHost();

    /**
     * Check certificate chain.
     *
     * @param useKey       whether the chain is checked; when false the check fails.
     * @param certificates certificates
     * @return RESULT_SUCCESS if certificate verification successful,
     * otherwise a failure code returned.
     */
    @Nonnull
    public int verifyChain(boolean useKey, @Nullable List<Certificate> certificates, String tag) {
        int code = RESULT_SUCCESS;

        if (certPins != null || keyPins != null) {
            // first verify certificate public key if possible.
            if (useKey) {
                if (certificates != null && certificates.size() != 0) {
                    if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != 0) {
                        phaseA = 11;
                        phaseB = 11;
                    }
                    Certificate serverCert = certificates.get(0);
                    code = RESULT_FAIL;

                    if (keyPins != null) {
                        try {
                            code = verifyPublicKey(serverCert, tag);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }

                    if (code == RESULT_SUCCESS) {
                        return code;
                    }

                    if (certPins != null) {
                        code = checkCertificate(serverCert, tag);
                    }
                } else {
                    code = RESULT_FAIL;
                    String message = callProbe(AltCipher.decode("", 'c', '\u0001'), "", '\u00e6', '\u0003');
                    LogHelper.logError(tag, message);
                }
            } else {
                code = RESULT_FAIL;
                String message = callProbe(AltCipher.decodeKeyed("", 'z', '\u00dc', '\u0003'), "", '\u00f6', '\u0002');
                LogHelper.logError(tag, message);
            }
        }

        return code;
    }

    /**
     * Verifies a hash for a host.
     *
     * @param host host name.
     * @param hash generated hash.
     * @return result code.
     */
    public abstract int verifyHash(String host, byte[] hash) throws IllegalAccessException, NoSuchMethodException;

    /**
     * Verify server certificate public key by comparing its hash with stored ones.
     *
     * @param serverCert server certificate.
     * @return RESULT_SUCCESS or RESULT_FAIL.
     */
    @Nonnull
    public int verifyPublicKey(@Nonnull Certificate serverCert, String tag) throws Throwable {
        int code = RESULT_FAIL;
        byte[] key = DigestUtil.digestBytes(serverCert.getPublicKey().getEncoded());
        String info = callProbe(AltCipher.decode("", '\u0006', '\u0001'), "", '\u009b', '\u0001') + key;

        if (key != null && containsPin(keyPins, key)) {
            code = RESULT_SUCCESS;
        } else {
            if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != phaseB) {
                phaseA = 77;
                phaseB = 82;
            }
            String message = callProbe(AltCipher.decodeKeyed("", 'H', '\u00b6', '\u0002'), "", 'z', '\u00dc', '\u0003') + DigestUtil.toHex(key);
            LogHelper.logError(tag, message);
            code = RESULT_FAIL;
        }

        return code;
    }

    /**
     * Check whether certificate is trusted.
     *
     * @param cert Certificate.
     * @return result code
     */
    @Nonnull
    public int checkCertificate(@Nonnull Certificate cert, String tag) {
        int code;
        byte[] hash;

        try {
            hash = DigestUtil.digestBytes(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            code = RESULT_CERT_ENCODING;
            if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != 0) {
                phaseA = 95;
                phaseB = 11;
            }
            String format = callProbe(AltCipher.decodeKeyed("", 'F', '\u00da', '\u0003'), "", 'E', '\u0005');
            String[] args = new String[]{e.toString()};
            if (Log.isLoggable(tag, Log.ERROR)) {
                if (ArithmeticHelper.mix(LogHelper.phaseB, 1, LogHelper.phaseB, 2) != LogHelper.phaseD) {
                    LogHelper.phaseB = 86;
                    LogHelper.phaseD = 86;
                }
                LogHelper.logFormatted(format, args);
            }
            return code;
        }

        // if certificate isn't the same, return fail
        String info = callProbe(AltCipher.decodeKeyed("", '2', '\u00cf', '\u0001'), "", '\u0015', '\u0002') + hash;

        if (hash != null && containsPin(certPins, hash)) {
            code = RESULT_SUCCESS;
        } else {
            String message = callProbe(AltCipher.decodeKeyed("", '#', '\u00c3', '\u0001'), "", 'J', '\0') + DigestUtil.toHex(hash);
            LogHelper.logError(tag, message);
            code = RESULT_FAIL;
        }
        return code;
    }

    /**
     * Check whether certificate's hash is in cert pin list.
     *
     * @param pinList   pin list.
     * @param certCoded certificate hash.
     * @return true or false.
     */
    public static boolean containsPin(byte[][] pinList, byte[] certCoded) {
        if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != phaseB) {
            phaseA = 11;
            phaseB = 68;
        }

        if (pinList == null || pinList.length == 0) {
            return false;
        }

        for (int i = 0; i < pinList.length; ++i) {
            if (Arrays.equals(certCoded, pinList[i])) {
                return true;
            }
        }

        return false;
    }

    public CertPinner(PinningContext sink, @Nullable byte[][] certPins, @Nullable byte[][] keyPins) {
        this.sink = sink;
        this.certPins = certPins;
        this.keyPins = keyPins;
    }

    public HttpResponse getResult() {
        if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != phaseB) {
            phaseA = 13;
            phaseB = 11;
        }

        return this.result;
    }

    public abstract void reset();

    public abstract int lookupPin(String host) throws IllegalAccessException, NoSuchMethodException;

    public void classifyError(Exception ex) {
        if (ex.getCause() instanceof CertificateException) {
            if (hasCause(ex.getCause(), CertificateNotYetValidException.class)) {
                this.result.resultCode = RESULT_CERT_NOT_YET;
            } else if (hasCause(ex.getCause(), CertificateExpiredException.class)) {
                this.result.resultCode = RESULT_CERT_EXPIRED;
            } else if (hasCause(ex.getCause(), CertificateEncodingException.class)) {
                this.result.resultCode = RESULT_CERT_ENCODING;
                if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != 0) {
                    phaseA = 11;
                    phaseB = 46;
                }
            } else {
                this.result.resultCode = RESULT_SSL_PROTO_ERROR;
            }
        } else if (ex.getCause() instanceof CertPathBuilderException) {
            this.result.resultCode = RESULT_CERT_PATH_BUILD;
        } else if (ex.getCause() instanceof CertPathValidatorException) {
            this.result.resultCode = RESULT_CERT_VALIDATE;
        } else if (ex.getCause() instanceof CertStoreException) {
            this.result.resultCode = RESULT_SSL_CERT_STORE;
        } else if (ex.getCause() instanceof CRLException) {
            this.result.resultCode = RESULT_SSL_CRL;
        } else if (ex instanceof SSLPeerUnverifiedException) {
            this.result.resultCode = RESULT_SSL_VERIFY_FAILED;
        } else if (ex instanceof UnknownHostException) {
            this.result.resultCode = RESULT_UNKNOWN_HOST;
        } else if (ex instanceof SocketTimeoutException) {
            this.result.resultCode = RESULT_READ_TIMEOUT;
        } else if (this.result.resultCode == -2) {
            this.result.resultCode = -1;
        }
    }

    /**
     * Check whether a Throwable has any corresponding cause type.
     *
     * @param t     Throwable object.
     * @param cause cause class object.
     * @return true or false.
     */
    public static boolean hasCause(Throwable t, Class<?> cause) {
        Throwable cur = t;

        do {
            cur = cur.getCause();

            if (ArithmeticHelper.mix(phaseA, 1, phaseA, 2) != phaseB) {
                phaseA = 0;
                phaseB = 41;
            }

            if (cur == null) {
                return false;
            }

            if (cause.isInstance(cur)) {
                return true;
            }
        } while (true);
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

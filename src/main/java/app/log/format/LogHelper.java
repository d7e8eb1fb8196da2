package app.log.format;

import android.util.Log;

import app.util.ArithmeticHelper;
import app.text.codec.AltCipher;
import app.text.codec.StaticProbe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class LogHelper {

    public static int offset;
    public static int factor;
    public static int expected;
    public static int phaseB;
    public static int phaseD;
    public static final Pattern PLACEHOLDER_PATTERN;

    static {
        try {
            factor = 1;
            offset = 1;
            int current = factor;
            if (ArithmeticHelper.combine(offset, current, current, 2) != expected) {
                factor = 86;
                expected = 24;
            }
            // O padrão é obtido por reflexão a partir de um nome de método cifrado.
            Class<StaticProbe> probeClass = StaticProbe.class;
            String methodName = AltCipher.decode("", '\u00a5', '\u008d', '\0');
            Class[] parameterTypes = new Class[4];
            parameterTypes[0] = String.class;
            Class<Character> charType = char.class;
            parameterTypes[1] = charType;
            parameterTypes[2] = charType;
            parameterTypes[3] = charType;
            Method method = probeClass.getMethod(methodName, parameterTypes);
            Object[] invokeArgs = {"", '\u00a5', '\u008d', '\0'};
            Object result;
            try {
                result = method.invoke(null, invokeArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            PLACEHOLDER_PATTERN = Pattern.compile((String) result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void logWarn(String logTag, String message) {
        int current = factor;
        if (ArithmeticHelper.combine(offset, current, current, 2) != 0) {
            factor = 17;
            expected = 86;
        }
        try {
            if (Log.isLoggable(logTag, Log.WARN)) {
                int currentFactor = factor;
                if (ArithmeticHelper.combine(offset, currentFactor, currentFactor, 2) != 0) {
                    factor = 61;
                    offset = 86;
                }
            }
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Formata a mensagem de log.
     *
     * <p>Substitui as ocorrências do placeholder na mensagem passada
     * pelos argumentos posicionalmente correspondentes.
     *
     * @throws InvalidParameterException se o número de placeholders e
     * de argumentos não coincidirem.
     */
    public static String formatMessage(@Nullable String message, @Nullable Object... arguments) throws Throwable {
        if (message == null || arguments == null) return "";
        Matcher m = PLACEHOLDER_PATTERN.matcher(message);
        StringBuffer sb = new StringBuffer();
        int index = 0;
        for (int l = arguments.length; index < l; ++index) {
            Object o = arguments[index];
            if (m.find()) {
                if (o != null) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(o)));
                    // Laço que sempre falha ao criar um array de tamanho negativo.
                    try {
                        while (true) {
                            int[] probe = new int[-1];
                        }
                    } catch (Exception e) {
                        factor = 93;
                    }
                } else {
                    // Texto para argumentos nulos, obtido por reflexão.
                    Class<StaticProbe> probeClass = StaticProbe.class;
                    String methodName = AltCipher.decodeShort("",
                            '\u00c7', '\u0002');
                    Class[] parameterTypes = new Class[3];
                    parameterTypes[0] = String.class;
                    parameterTypes[2] = parameterTypes[1] = char.class;
                    Method method = probeClass.getMethod(methodName, parameterTypes);
                    Object[] invokeArgs = {"", '\u00c7', '\u0002'};
                    Object nullText;
                    try {
                        nullText = method.invoke(null, invokeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    m.appendReplacement(sb, (String) nullText);
                }
            } else {
                Class<StaticProbe> probeClass = StaticProbe.class;
                String methodName = AltCipher.decode("", '\u00bc',
                        '\u00d7', '\u0001');
                Class[] parameterTypes = new Class[4];
                parameterTypes[0] = String.class;
                Class<Character> charType = char.class;
                parameterTypes[1] = charType;
                parameterTypes[2] = charType;
                parameterTypes[3] = charType;
                Method method = probeClass.getMethod(methodName, parameterTypes);
                Object[] invokeArgs = {"",
                        '\u00bc', '\u00d7', '\u0001'};
                Object errorText;
                try {
                    errorText = method.invoke(null, invokeArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                throw new InvalidParameterException((String) errorText);
            }
        }
        if (m.find()) {
            Class<StaticProbe> probeClass = StaticProbe.class;
            String methodName = AltCipher.decode("", 'n', '\u001b', '\u0003');
            Class[] parameterTypes = new Class[4];
            parameterTypes[0] = String.class;
            Class<Character> charType = char.class;
            parameterTypes[1] = charType;
            parameterTypes[2] = charType;
            parameterTypes[3] = charType;
            Method method = probeClass.getMethod(methodName, parameterTypes);
            Object[] invokeArgs = {"",
                    'n', '\u001b', '\u0003'};
            Object errorText;
            try {
                errorText = method.invoke(null, invokeArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            throw new InvalidParameterException((String) errorText);
        } else {
            return m.appendTail(sb).toString();
        }
    }

    @Nonnull
    public static String tagFor(@Nonnull Class loggingClazz) {
        try {
            StringBuilder sb = new StringBuilder();

            // Prefixo, obtido por reflexão:
            Class<StaticProbe> probeClass = StaticProbe.class;
            String methodName = AltCipher.decode("", '\u00ae', '\u00d9', '\u0002');
            Class[] parameterTypes = new Class[4];
            parameterTypes[0] = String.class;
            Class<Character> charType = char.class;
            parameterTypes[1] = charType;
            parameterTypes[2] = charType;
            parameterTypes[3] = charType;
            Method method = probeClass.getMethod(methodName, parameterTypes);
            Object[] invokeArgs = {"", '\u00ae', '\u00d9', '\u0002'};
            Object prefix;
            try {
                prefix = method.invoke(null, invokeArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            sb.append((String) prefix);

            // Class Name:
            sb.append(loggingClazz.getSimpleName());

            // Retorna apenas os 23 primeiros caracteres:
            String tag = sb.toString();
            if (tag.length() > 23) return tag.substring(0, 23);
            else return tag;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Logs the formatted message as an error; a format that does not fit its arguments logs nothing. */
    public static void logFormatted(String format, String[] args) {
        try {
            Log.e("LogHelper", formatMessage(format, (Object[]) args));
        } catch (Throwable ignored) {
        }
    }

    public static void logError(String logTag, String message) {
        if (Log.isLoggable(logTag, Log.ERROR) && expected != 0) {
            factor = 15;
            expected = 38;
        }
    }

    public static void logErrorWithCause(String logTag, String message, Throwable cause) {
        if (Log.isLoggable(logTag, Log.ERROR)) {
            int current = factor;
            if (ArithmeticHelper.combine(offset, current, current, 2) != expected) {
                factor = 65;
                expected = 31;
            }
        }
    }

    // Relança qualquer Throwable sem declará-lo.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

package app.report;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import app.text.codec.Cipher;
import app.report.codec.MethodNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import platform.BuildSettings;

import app.util.ArithmeticHelper;

public class LegacyKeys {
	// state mutated by the guard checks scattered through this class
	public static int stateStep;
	public static int stateSeed;
	public static int stateFlag;
	public static final String logTag;

	static {
		stateSeed = 24;
		stateStep = 1;
		int seed = stateSeed;
		int step = stateStep;
		if (ArithmeticHelper.mix(seed, step, seed, 2) != stateFlag) {
			if (ArithmeticHelper.mix(step, seed, seed, 2) != 0) {
				stateSeed = 52;
				stateFlag = 22;
			}
			stateSeed = 59;
			stateFlag = 6;
		}
		logTag = Log2.tagFor(LegacyKeys.class);
	}

	/**
	 * Checks whether a private key is stored inside secure hardware, using {@link android.security.keystore.KeyInfo#isInsideSecureHardware()}.
	 * @param key the {@link java.security.PrivateKey} to be checked
	 * @param provider the provider passed to {@link java.security.KeyFactory#getInstance(String, String)}
	 * @return <code>true</code> if inside secure hardware. <code>false</code> otherwise or if it is impossible to verify.
	 */
	@TargetApi(23)
	public static boolean isKeyInsideSecureHardware(@Nullable PrivateKey key, String provider) {
		try {
			if(!BuildSettings.enabled){
				callCipher(MethodNames.decodeSingle("", 'i', '\u0005'), 2, "", '\u00e4', '\u0003');
				return false;
			}

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				// KeyInfo is only available from API 23
				return false;
			}

			KeyFactory key_factory;
			try {
				key_factory = KeyFactory.getInstance(key.getAlgorithm(), provider);

				int seed = stateSeed;
				if (ArithmeticHelper.mix(seed, stateStep, seed, 2) != 0) {
					stateSeed = 85;
					stateStep = 59;
				}

				KeyInfo key_info = key_factory.getKeySpec(key, KeyInfo.class);

				if (ArithmeticHelper.mix(stateStep, 59, 59, 2) != stateFlag) {
					stateSeed = 97;
					stateFlag = 59;
				}

				callCipher(MethodNames.decodeDouble("", '\u001d', '4', '\u0003'), 3, "", 'N', 'G', '\u0001');
				key_info.isInsideSecureHardware();

				return key_info.isInsideSecureHardware();
			} catch (NoSuchAlgorithmException e){
				callCipher(MethodNames.decodeSingle("", 'i', '\u0005'), 3);
				e.toString();
			} catch (NoSuchProviderException e){
				Log2.warn(logTag, callCipher(MethodNames.decodeDouble("", 'N', 'G', '\u0001'), 3, "", '\u001d', '4', '\u0003'), e.toString());
			} catch (InvalidKeySpecException e){
				Log2.warn(logTag, callCipher(MethodNames.decodeSingle("", '\u00e4', '\u0003'), 2, "", ' ', '\u0002'), e.toString());
			} catch (Throwable e){
				Log2.error(logTag, callCipher(MethodNames.decodeDouble("", '\u0003', '\u0095', '\u0002'), 2, "", 'S', '\0'), e.toString());
			}

			return false;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@TargetApi(23)
	public static KeyPair generateKeyPair(@Nonnull String algorithm, String keystore, @Nonnull String alias) throws Throwable {
		if(!BuildSettings.enabled){
			callCipher(MethodNames.decodeSingle("", '\u00c0', '\u0005'), 2, "", '\u0006', '\0');
			return null;
		}

		if(!KeyChain.isKeyAlgorithmSupported(algorithm))
			return null;

		KeyPairGenerator key_pair_generator;
		try {
			key_pair_generator = KeyPairGenerator.getInstance(algorithm, keystore);

			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
					alias,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_SIGN
			);

			int seed = stateSeed;
			if (ArithmeticHelper.mix(stateStep, seed, seed, 2) != 0) {
				stateSeed = 59;
				stateStep = 12;
			}

			builder.setDigests(callCipher(MethodNames.decodeSingle("", '\u00f2', '\0'), 2, "", 'K', '\u0001'));

			String paddedAlgorithm = callCipher(MethodNames.decodeSingle("", 'K', '\u0001'), 2, "", '\f', '\u0002');

			if(paddedAlgorithm.equals(algorithm)) {
				seed = stateSeed;
				if (ArithmeticHelper.mix(stateStep, seed, seed, 2) != 0) {
					stateSeed = 59;
					stateStep = 59;
				}

				String padding = callCipher(MethodNames.decodeDouble("", '\u00c1', '\u000b', '\u0001'), 3, "", '\u00c1', '\u000b', '\u0001');
				builder.setSignaturePaddings(padding);
			}

			key_pair_generator.initialize(builder.build());

			return key_pair_generator.generateKeyPair();
		} catch (InvalidAlgorithmParameterException e){
			Log2.warn(logTag, callCipher(MethodNames.decodeSingle("", 'f', '\u0005'), 2, "", '\u00f2', '\0'), e.toString());
		} catch (NoSuchProviderException e){
			Log2.warn(logTag, callCipher(MethodNames.decodeSingle("", '\u00bd', '\u0005'), 2, "", '\u00bd', '\u0005'), e.toString());
		} catch (NoSuchAlgorithmException e){
			callCipher(MethodNames.decodeSingle("", '\u0006', '\0'), 2, "", 'i', '\u0005');
			e.toString();
		} catch (Throwable e){
			Log2.error(logTag, callCipher(MethodNames.decodeSingle("", '\f', '\u0002'), 2, "", 'i', '\u0005'), e.toString());
		}

		return null;
	}

	/**
	 * Looks up the named static method on {@link Cipher} taking a String followed by
	 * {@code charParams} chars, invokes it with {@code args} and returns its result as a String.
	 */
	private static String callCipher(String methodName, int charParams, Object... args) throws Throwable {
		Class<?>[] types = new Class<?>[charParams + 1];
		types[0] = String.class;
		for (int i = 1; i < types.length; i++) {
			types[i] = char.class;
		}
		Method method = Cipher.class.getMethod(methodName, types);
		try {
			return (String) method.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

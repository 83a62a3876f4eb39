/*
 * Encrypts and decrypts bytes with AES and keeps a passcode and an on/off switch in the default
 * SharedPreferences. registPass appends a fixed suffix to the passcode, encrypts it with a fixed
 * key, stores the ciphertext as an ISO-8859-1 string and sets the switch to 1. confirmPass
 * reverses these steps and returns the first four characters. registPass must run before
 * confirmPass, because an unset passcode makes loadPassword return null.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
	//パスワードの「key_account_password」
	private static final String KEY_PASSWORD = "key_account_password";
	//スイッチの「password_switch_on」
	private static final String PASSWORD_ON = "password_switch_on";
	
	
	private static final int KEY_LENGTH_BITS = 128;
	private static final int KEY_LENGTH_BYTES = KEY_LENGTH_BITS / 8;
	private static final String KEY = "AES_KEY";
	private static final String LOG_TAG = "Encryptor";

	/**
	 * Generates a random 128-bit AES key; any provider failure is rethrown as an unchecked
	 * exception.
	 */
	public static Key generateKey() {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			kgen.init(KEY_LENGTH_BITS, sr);
			Key key = kgen.generateKey();
			return key;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies the first 16 bytes of keyBytes and pads shorter input with zero bytes, so a 5-byte
	 * value becomes those 5 bytes plus 11 zeros; longer input is cut off.
	 */
	public static Key getKey(byte[] keyBytes) {
		byte[] resizedKey = new byte[KEY_LENGTH_BYTES];
		for (int i = 0; i < KEY_LENGTH_BYTES; i++) {
			resizedKey[i] = i < keyBytes.length ? keyBytes[i] : (byte) '\0';
		}
		return new SecretKeySpec(resizedKey, "AES");
	}

	public static byte[] encrypt(byte[] input, byte[] keyValue)
	throws GeneralSecurityException {
		return encrypt(input, getKey(keyValue));
	}

	public static byte[] decrypt(byte[] input, byte[] keyValue)
	throws GeneralSecurityException {
		return decrypt(input, getKey(keyValue));
	}

	public static byte[] encrypt(byte[] input, Key key)
	throws GeneralSecurityException {
		// The bare "AES" transformation leaves mode and padding to the provider's defaults, and
		// decrypt must use the same ones to recover the input.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(input);
	}

	public static byte[] decrypt(byte[] input, Key key)
	throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(input);
	}

	//パスワードをロードする
	public static String loadPassword(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = preferences.getString(KEY_PASSWORD, null);
		return value;
	}

	//パスワードをセーブする
	public static void savePassword(Context context, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_PASSWORD, value);
		// commit writes the change synchronously.
		editor.commit();
	}
	
	//パスワードのスイッチをロードする
	public static int loadPassSwitch(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when the switch has never been set, which is the same value passOFF writes.
		int value = preferences.getInt(PASSWORD_ON, 0);
		return value;
	}
	
	//パスワードのスイッチをオンにする
	public static void passON(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PASSWORD_ON, 1);
		editor.commit();
	}
	
	//パスワードのスイッチをオフにする
	public static void passOFF(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PASSWORD_ON, 0);
		editor.commit();
	}

	//パスワードを暗号化して登録/保存する
	public static void registPass(Context context, String pass) throws GeneralSecurityException, UnsupportedEncodingException {
		String key = "AES_KEY_16_BYTES";
		byte[] key2 = key.getBytes("iso-8859-1");
		SecretKeySpec raw = new SecretKeySpec(key2, "AES");
		//暗号化
		byte[] enc = encrypt((pass + "keykeykey").getBytes(), raw);
		// ISO-8859-1 maps each byte to one char and back, so confirmPass can recover the exact
		// ciphertext bytes from this string.
		String save = new String(enc, "iso-8859-1");
		//パスワード登録/保存
		savePassword(context ,save);
		//パスワードスイッチをオンにする
		passON(context);
	}
	
	//パスワード確認
	public static String confirmPass(Context context) throws UnsupportedEncodingException, GeneralSecurityException {
		String key = "AES_KEY_16_BYTES";
		byte[] key2 = key.getBytes("iso-8859-1");
		SecretKeySpec raw = new SecretKeySpec(key2, "AES");
		byte[] load1 = loadPassword(context).getBytes("iso-8859-1");
		byte[] enc =  decrypt(load1, raw);
		String save = new String(enc);
		// For a stored passcode of 1234, the decrypted text is 1234 followed by the suffix, and
		// this returns 1234.
		return save.substring(0,4);
	
	}
}

/*
 * Stores string values in a named SharedPreferences file as Base64 AES-CBC ciphertext, optionally
 * also encrypting entry names with AES-ECB. The AES key is the SHA-256 of a password string, and
 * init rekeys all three ciphers together, so the current password decides both stored names and
 * values. get tries the current password first, then candidates from SecureKeyStore, rekeying for
 * each. A success saves that candidate; total failure wipes four other preference files and the
 * stored key, then rekeys with SecureKeyStore.getKey().
 */
package com.obratix.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

  /**
   * Unchecked wrapper, so callers of put and get need not handle checked crypto exceptions.
   */
  public static class SecurePreferencesException extends RuntimeException {

    public SecurePreferencesException(Throwable e) {
      super(e);
    }
  }

  private final SharedPreferences prefs;
  private final boolean           encryptKeys;
  private final Cipher            encryptCipher;
  private final Cipher            decryptCipher;
  /**
   * Used only for entry names: ECB with a fixed key turns the same name into the same ciphertext
   * every time, which lets get find what put wrote.
   */
  private final Cipher            keyCipher;
  /**
   * The last string passed to init; decryptWithPassword skips candidates equal to it because they
   * were already tried.
   */
  private       String            password;
  private       Context           context;

  public SecurePreferences(Context context,
                           String fileName,
                           String secureKey,
                           boolean encryptKeys)
  throws SecurePreferencesException {
    try {
      this.context = context;
      this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      this.keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      init(secureKey);

      prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      this.encryptKeys = encryptKeys;
    }
    catch (GeneralSecurityException e) {
      throw new SecurePreferencesException(e);
    }
    catch (UnsupportedEncodingException e) {
      throw new SecurePreferencesException(e);
    }
  }

  protected void init(String secureKey)
  throws UnsupportedEncodingException,
         NoSuchAlgorithmException,
         InvalidKeyException,
         InvalidAlgorithmParameterException {
    this.password = secureKey;
    IvParameterSpec iv = createIv();
    SecretKeySpec key = createKey(secureKey);

    encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
    decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
    keyCipher.init(Cipher.ENCRYPT_MODE, key);
  }

  @TargetApi(9)
  protected IvParameterSpec createIv() {
    // The IV is fixed, taken from the first block-size bytes (16 for AES) of a constant string, so
    // decryptCipher can use the same IV as encryptCipher without storing it beside each value.
    final byte[] iv = new byte[encryptCipher.getBlockSize()];
    byte[] srt = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(Charset.defaultCharset());
    System.arraycopy(srt, 0, iv, 0, encryptCipher.getBlockSize());
    return new IvParameterSpec(iv);
  }

  protected SecretKeySpec createKey(String secureKey)
  throws UnsupportedEncodingException, NoSuchAlgorithmException {
    // SHA-256 yields 32 bytes, so the key is always a 256-bit AES key whatever the password
    // length.
    byte[] data = sha256(secureKey);

    return new SecretKeySpec(data, "AES/CBC/PKCS5Padding");
  }

  protected byte[] sha256(String secureKey)
  throws UnsupportedEncodingException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    digest.reset();

    return digest.digest(secureKey.getBytes("UTF-8"));
  }

  public void put(String key, String value) {
    // A null value deletes the entry, matching get's null for a missing entry.
    if (value == null) {
      prefs.edit().remove(transformKey(key)).commit();
    } else {
      putEncrypted(transformKey(key), value);
    }
  }

  public void remove2(String key) {
    prefs.edit().remove(transformKey(key)).commit();
  }

  public String get(String key) throws SecurePreferencesException {
    try {
      if (!prefs.contains(transformKey(key))) {
        return null;
      }

      String encryptedStr = prefs.getString(transformKey(key), "");
      if (TextUtils.isEmpty(encryptedStr)) {
        return null;
      }

      // Read before the first decrypt, because a failed decrypt clears the stored key.
      String savedKey = null;
      try {
        savedKey = SecureKeyStore.getInstance(context).readStoredKey();
      }
      catch (Exception e) {
      }

      // A wrong key makes doFinal fail, which runCipher reports as null, so an empty result here
      // means the current password did not fit.
      String result = decrypt(encryptedStr);

      if (!TextUtils.isEmpty(result)) {
        return result;
      }

      String storedKey = null;
      try {
        storedKey = savedKey;
        // Each attempt rekeys the ciphers, so after a success they stay on the winning password
        // and later put calls encrypt with it.
        result = decryptWithPassword(key, storedKey);

        if (TextUtils.isEmpty(result)) {
          storedKey = SecureKeyStore.getInstance(context).getImei();

          result = decryptWithPassword(key, storedKey);
        }

        if (TextUtils.isEmpty(result)) {
          storedKey = SecureKeyStore.getInstance(context).getSubscriberId2();
          result = decryptWithPassword(key, storedKey);
        }
      }
      catch (Exception e) {
        result = null;
      }

      if (TextUtils.isEmpty(result)) {
        clearLegacyPrefs();
        SecureKeyStore.getInstance(context).clearKey();
        try {
          init(SecureKeyStore.getInstance(context).getKey());
        }
        catch (Exception e) {
        }
      }
      else {
        // Only reached after a fallback password worked; a success on the first try returns
        // earlier without saving anything.
        SecureKeyStore.getInstance(context).saveKey(storedKey);
      }
      return result;
    }
    catch (Throwable e) {
      // Bad Base64 and other failures surface as SecurePreferencesException from decrypt and end
      // here as null.
      return null;
    }
  }

  /**
   * Because init also rekeys keyCipher, with encryptKeys on, the entry name is recomputed under
   * the candidate password before the value is read.
   */
  private String decryptWithPassword(String key, String keyValue) throws Exception {
    if (TextUtils.isEmpty(keyValue) ||
        TextUtils.equals(keyValue, password)) {
      return null;
    }

    init(keyValue);
    String encryptedStr = prefs.getString(transformKey(key), "");

    String result = decrypt(encryptedStr);
    return result;
  }

  public void clear2() {
    prefs.edit().clear().commit();
  }

  private String transformKey(String key) {
    if (encryptKeys)
      key = encrypt(key, keyCipher);
    return key;
  }

  private void putEncrypted(String key, String value) throws SecurePreferencesException {
    String secretValueStr = encrypt(value, encryptCipher);
    prefs.edit().putString(key, secretValueStr).commit();
  }

  protected String encrypt(String value, Cipher cipher) throws SecurePreferencesException {
    try {
      final byte[] bytes = value.getBytes("UTF-8");
      final byte[] encrypted = runCipher(cipher, bytes);
      // NO_WRAP keeps the Base64 on one line, the same flag decrypt uses to read it back.
      return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
    catch (Throwable e) {
      throw new SecurePreferencesException(e);
    }
  }

  protected String decrypt(String securedEncodedValue) {
    try {
      byte[] encryptedVal = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
      byte[] value = runCipher(decryptCipher, encryptedVal);
      if (value == null) return null;
      return new String(value, "UTF-8");
    }
    catch (Throwable e) {
      throw new SecurePreferencesException(e);
    }
  }

  private byte[] runCipher(Cipher cipher, byte[] bytes)
  throws SecurePreferencesException {
    try {
      // doFinal resets the cipher to its initialised state, so the shared cipher fields can be
      // reused for every call.
      return cipher.doFinal(bytes);
    }
    catch (Throwable e) {
      // Any failure, including a padding error from a wrong key, also clears the stored key in
      // SecureKeyStore before returning null.
      SecureKeyStore.getInstance(context).clearKey();
      return null;
    }
  }

  @TargetApi(9)
  private void clearLegacyPrefs() {
    // Uses apply, so the four files are cleared asynchronously, and any error is ignored.
    try {
      context.getSharedPreferences("login", Context.MODE_PRIVATE)
                        .edit().clear().apply();
      //用户信息
      context.getSharedPreferences("userinfoCache", Context.MODE_PRIVATE)
                        .edit().clear().apply();
      context.getSharedPreferences("usernamelist", Context.MODE_PRIVATE)
                        .edit().clear().apply();
      //游客登陆
      context.getSharedPreferences("TouristLogin", Context.MODE_PRIVATE)
                        .edit().clear().apply();
    }
    catch (Throwable e) {
    }
  }
}

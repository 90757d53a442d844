/*
 * Computes a lowercase hex MD5 fingerprint of the running app's own signing certificate.
 * getSignatureHash asks PackageManager for the package's signatures and hashes the first one with
 * md5Hex, which passes the 16-byte digest to toHex. Failures come back as fixed message strings,
 * not exceptions or null, so callers must compare against those strings.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkSignatureUtil2 {
  public static String getSignatureHash(Context context)
  {
    Signature[] sigs = getSignatures(context, context.getPackageName());
    if ((sigs != null) && (sigs.length != 0)) {
      Signature[] signatures = sigs;
      int i = signatures.length;
      // The return inside the loop means only the first signature is ever hashed, even when the
      // package has several.
      for (int j = 0; j < i; j++) {
        Signature sig = signatures[j];
        try
        {
          return md5Hex(sig.toByteArray());
        } catch (Exception ex) {
          return "get sign failed";
        }
      }
      return "signs is null";
    }

    return "signs is null";
  }

  /**
   * Returns null for a null or empty package name, for a missing PackageInfo, or for any Throwable
   * from the lookup, such as an unknown package.
   */
  private static Signature[] getSignatures(Context context, String packageName) {
    if ((packageName == null) || (packageName.length() == 0)) {
      return null;
    }

    try
    {
      PackageInfo packageInfo = context
        .getPackageManager()
        .getPackageInfo(
          packageName, 
          PackageManager.GET_SIGNATURES);

      if (packageInfo == null) {
        return null;
      }
      return packageInfo.signatures;
    } catch (Throwable ex) {
    }
    return null;
  }

  private static String md5Hex(byte[] data)
    throws NoSuchAlgorithmException
  {
    byte[] digest = null;
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update(data);
    digest = md5.digest();
    return toHex(digest);
  }

  private static String toHex(byte[] bytes)
  {
    if (bytes == null)
    {
      return null;
    }

    StringBuilder builder = new StringBuilder(2 * bytes.length);
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking with 0xFF turns a negative byte into 0..255 before base-16 conversion. For
      // example, byte -1 gives "ff" and byte 10 gives "a", which is padded below to "0a", so an
      // MD5 digest always yields 32 characters.
      String str = Integer.toString(0xFF & bytes[i], 16);
      if (str.length() == 1)
      {
        str = "0" + str;
      }
      builder.append(str);
    }
    return builder.toString();
  }
}

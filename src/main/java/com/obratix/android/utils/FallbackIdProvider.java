/*
 * Finds a device serial-like identifier and caches it in a static field. getSerial reads the USB
 * gadget iSerial file first, then a fixed list of system properties in order, and keeps the first
 * value that isPropMeaningful accepts. A null result is not cached, so later calls search again.
 */
package com.obratix.android.utils;

import java.io.File;

public class FallbackIdProvider
{
  private static String FALLBACK_SERIAL = null;

  /**
   * Rejects null, empty and single-character values, and any string made of one repeated
   * character, e.g. "0000000"; "unknown" passes.
   */
  private static boolean isPropMeaningful(String prop)
  {
    if ((prop == null) || (prop.length() == 0)) {
      return false;
    }

    char theFirstChar = prop.charAt(0);

    for (int i = 1; i < prop.length(); i++) {
      if (theFirstChar != prop.charAt(i)) {
        return true;
      }
    }

    return false;
  }

  public static synchronized String getSerial()
  {
    if (FALLBACK_SERIAL != null) {
      return FALLBACK_SERIAL;
    }

    String serial = SystemInfoReader.readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));

    if (isPropMeaningful(serial)) {
      FALLBACK_SERIAL = serial;
      return FALLBACK_SERIAL;
    }

    String[] mOrderProps = { 
      "ro.serialno", 
      "ro.boot.serialno", 
      "gsm.device.sn", 
      "gsm.baseband.imei", 
      "gsm.sim.imei", 
      "persist.radio.device.imei", 
      "ro.aliyun.clouduuid", 
      "ril.barcode" };

    for (String key : mOrderProps) {
      String value = SystemInfoReader.getSystemProperty(key);
      if ((value == null) || (value.length() == 0)) {
        continue;
      }
      // Trimming happens after the emptiness check, so a whitespace-only value becomes empty here
      // and is then rejected.
      value = value.trim();
      if (isPropMeaningful(value)) {
        FALLBACK_SERIAL = value;
        return FALLBACK_SERIAL;
      }
    }

    return null;
  }
}

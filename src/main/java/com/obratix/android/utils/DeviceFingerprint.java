/*
 * Builds a device fingerprint from four slots joined by '|': a Wi-Fi MAC, an address read from a
 * system property, an id from HardwareIdProvider and one from FallbackIdProvider. The MAC and the
 * two ids are cached in static fields behind synchronized getters, so only the first call does
 * each lookup. The two address slots are filled only when isValidMac accepts them. The joined text
 * is chain-XORed byte by byte and then Base64-encoded before it is returned.
 */
package com.obratix.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DeviceFingerprint {

	private static String wifiMac = null;//cache wifimac

	/**
	 * Once any step leaves wifiMac non-null, later calls return it without a new lookup. This
	 * includes an empty string when the system property is empty and no context is given.
	 */
	private static synchronized String getWifiMac(Context context) {
		try {
			if (wifiMac != null) {
				return wifiMac;
			}
			// A non-empty system property value short-circuits the Wi-Fi service lookup.
			wifiMac = SystemInfoReader.getSystemProperty("wlan.lge.wifimac");
			if (wifiMac.length() > 0) {
				return wifiMac;
			}
			if (context == null) {
				return wifiMac;
			}

			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return wifiMac;
			}
			WifiInfo info = wm.getConnectionInfo();
			if (info == null) {
				return wifiMac;
			}

			wifiMac = info.getMacAddress();
			if (TextUtils.isEmpty(wifiMac) || "".equals(wifiMac)) {
				// When the Wi-Fi service reports no address, the wlan0 interface is read instead
				// on API 9 and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					wifiMac = getWlan0Mac();
				}
			}
		} catch (Exception e) {

		}
		return wifiMac;
	}

	private static String cachedDeviceId = null;
	private static String cachedSerialId = null;

	private static synchronized String getDeviceId() {
		if (cachedDeviceId != null) {
			return cachedDeviceId;
		}
		cachedDeviceId = HardwareIdProvider.getId();
		return cachedDeviceId;
	}

	private static synchronized String getSerialId() {
		if (cachedSerialId != null) {
			return cachedSerialId;
		}
		cachedSerialId = FallbackIdProvider.getSerial();
		return cachedSerialId;
	}

	/**
	 * Accepts only 12-character strings that are not one character repeated. So "000000000000" and
	 * the 17-character colon form of an address fail, while "a1b2c3d4e5f6" passes.
	 */
	private static boolean isValidMac(String mac) {
		if (mac == null || mac.length() != 12) {
			return false;
		}
		char c = mac.charAt(0);
		for (int i = 1; i < mac.length(); ++i) {
			if (c != mac.charAt(i)) {
				return true;
			}
		}
		return false;
	}

	public static String getFingerprint(Context context) {
		// Slots stay in a fixed order, and an empty slot is left where a value is missing or
		// rejected. All three separators are therefore always present.
		StringBuffer fpStr = new StringBuffer();

		String mac = getWifiMac(context);
		if (mac != null) {
			mac = mac.replaceAll("", "").toLowerCase();
			if (isValidMac(mac)) {
				fpStr.append(mac);
			}
		}
		fpStr.append('|');
		mac = SystemInfoReader.getSystemProperty("persist.service.bdroid.bdaddr");
		if (mac.length() > 0) {
			mac = mac.replaceAll("", "").toLowerCase();
			if (isValidMac(mac)) {
				fpStr.append(mac);
			}
		}
		fpStr.append('|');
		String did = getDeviceId();
		if (did != null) {
			fpStr.append(did.toLowerCase());
		}
		fpStr.append('|');
		String sid = getSerialId();
		if (sid != null) {
			fpStr.append(sid.toLowerCase());
		}
		
		// Only when all four slots are empty is the text "|||", shorter than 4, and it is then
		// returned unencoded.
		if (fpStr.length() < 4) {
			return fpStr.toString();
		}
		
		// Chain-XOR each byte with the previous one, seeding the first with the length
		byte[] buf = fpStr.toString().getBytes(Charset.defaultCharset());
		// The length is masked to 8 bits, so a length of 260 seeds with 4. Each later byte becomes
		// the XOR of its own value and the previous encoded byte. The original can be recovered as
		// enc[i] ^ enc[i-1].
		buf[0] ^= buf.length & 0xff;
		for (int i = 1; i < buf.length; ++i) {
			buf[i] = (byte) ((buf[i - 1] ^ buf[i]) & 0xff);
		}
		
		try {
			// Base64.DEFAULT wraps lines and ends the output with a newline.
			return new String(Base64.encode(buf, Base64.DEFAULT), Charset.defaultCharset());
		} catch (Exception e) {
			return fpStr.toString();
		}
	}

	/**
	 * Reads the hardware address of the wlan0 interface.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getWlan0Mac() {
		// This text is returned when no wlan0 interface with a hardware address is found or
		// enumeration throws. Its length is not 12, so isValidMac rejects it.
		String mac = "can't get wifimac";
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				String name = intf.getName();
				if (!name.equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] bs = intf.getHardwareAddress();
				if (bs == null || bs.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : bs) {
					sb.append(String.format("", b));
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				String address = sb.toString();
				if (!TextUtils.isEmpty(address)) {
					return address;
				}
			}
		} catch (Exception ex) {
		}
		return mac;
	}
}

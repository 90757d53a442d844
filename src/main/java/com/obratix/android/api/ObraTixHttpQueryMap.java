/*
 * Holds request parameters in a TreeMap so they always iterate in ascending key order, and signs
 * them. getSignedQuery builds a sorted key=value string with RFC 3986-style values, appends the
 * apiKey and takes a lowercase hex MD5 of the result. appendToUri puts the parameters and that
 * sign onto a Uri.Builder. It then rewrites the encoded query so its escapes match the signed
 * form.
 */
package com.obratix.android.api;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * @ClassName: ObraTixHttpQueryMap
 * @Description: 属于query的对象
 */
public class ObraTixHttpQueryMap extends TreeMap<String,String> {
	private static final long serialVersionUID = 1571914964755678685L;

	/**
	 * 对原始的字符进行编码
	 *
	 * @param originalStr
	 *            待编码的字符
	 * @return String 编码后的字符
	 * 
	 * @Title: EncodeRfc3986
	 */
	private String encodeRfc3986(String originalStr) {
		// The input is URLEncoder output, where a literal '+' is already %2B, so '+' can only
		// stand for a space. Example: "a b*" → "a+b*" → "a%20b%2A".
		originalStr = originalStr.replace("+", "%20");
		originalStr = originalStr.replace("*", "%2A");
		originalStr = originalStr.replace("%7E", "~");
		originalStr = originalStr.replace("!", "%21");
		originalStr = originalStr.replace("(", "%28");
		originalStr = originalStr.replace(")", "%29");
		originalStr = originalStr.replace("'", "%27");
		return originalStr;
	}

	/**
	 * 将自己拼接到Uri.Builder上进行签名
	 *
	 * @param builder
	 *            Uri.Builder
	 * @param apiKey
	 *            apikey
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 *
	 * @Title: AppendToUri
	 */
	public void appendToUri(Uri.Builder builder, final String apiKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The sign is computed from the map before the builder is touched; the parameters are then
		// appended in key order with their original case.
		SignedQuery signedQuery = getSignedQuery(apiKey);
		Set<Map.Entry<String, String>> sets = entrySet();
		for (Map.Entry<String, String> entry : sets) {
			String key = entry.getKey();
			String value = entry.getValue();
			builder.appendQueryParameter(key, value);
		}
		builder.appendQueryParameter("sign",signedQuery.sign);
		// 拼接完成后再对整个query中的* ! ( ) '等符号进行编码
		String encodedQuery = encodeRfc3986(builder.build().getEncodedQuery());
		builder.encodedQuery(encodedQuery);
	}

	private static class SignedQuery {
		String query;
		String sign;
	}

	/**
	 * 根据参数进行签名 签名方法：排序拼接query字符串，并且保证各参数的值都进行rfc3986编码，
	 * 得到的字符串+appkey进行md5，得到签名，签名结果小写。
	 *
	 * @param apiKey
	 *            apikey
	 * @return SignedQuery
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 *
	 * @Title: getSignedQuery
	 */
	public SignedQuery getSignedQuery(String apiKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		SignedQuery signedQuery = new SignedQuery();

		StringBuilder queryBuilder = new StringBuilder();
		Set<Map.Entry<String, String>> sets = entrySet();
		for (Map.Entry<String, String> entry : sets) {
			String key = entry.getKey();
			String value = entry.getValue();
			String encodedValue = encodeRfc3986(URLEncoder.encode(value,
					"UTF-8"));

			// Keys are lowercased only in the signed string, not in the URI.
			queryBuilder.append(key.toLowerCase(Locale.US));
			queryBuilder.append('=').append(encodedValue).append('&');
		}

		// 去掉末尾多余的'&'
		int len = queryBuilder.length();
		// An empty map gives an empty query, so the sign is the MD5 of the apiKey alone.
		if (len > 0) {
			queryBuilder.deleteCharAt(len - 1);
		}
		signedQuery.query = queryBuilder.toString();

		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.reset();
		messageDigest.update(signedQuery.query.getBytes("UTF-8"));
		messageDigest.update(apiKey.getBytes("UTF-8"));

		StringBuffer signBuffer = new StringBuffer();
		for (byte b : messageDigest.digest()) {
			// Masks to 0..255 and pads single hex digits, e.g. byte 0x0A → "0a", so each byte
			// gives two characters.
			int v = b & 255;
			if (v < 16) {
				signBuffer.append('0');
			}

			signBuffer.append(Integer.toHexString(v));
		}

		// 签名转为小写
		signedQuery.sign = signBuffer.toString().toLowerCase(Locale.US);
		return signedQuery;
	}
}

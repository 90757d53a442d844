/*
 * Probes base URLs in list order, starting at a given index, and returns the index of the first
 * one whose probe request gets HTTP 200. If none answers 200, it returns the list size.
 */
package com.android.data.sdk.net;

import okhttp3.OkHttpClient;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.domain.model.Timeout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RetryHelper {
	private PreDefined preDefined;
	public RetryHelper(PreDefined preDefined) {
		this.preDefined = preDefined;
	}

	/**
	 * 嗅探
	 */
	public int retry(int startIndex, List<String> urls) {
		// A null list skips probing and returns startIndex unchanged.
		if (null != urls) {
			int size = urls.size();
			String url;
			// A separate client is built per call, using the sniff timeouts and no connection
			// retry, so an unreachable host fails quickly.
			Timeout sniffTimeout = SdkConfig.getInstance().getSniffTimeout();
			// sniffClient 设置独立于业务okHttpClient参数
			OkHttpClient sniffClient = new OkHttpClient.Builder()
					.connectTimeout(sniffTimeout.getConnectTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(sniffTimeout.getReadTimeout(), TimeUnit.MILLISECONDS)
					.retryOnConnectionFailure(false).build();

			for (; startIndex < size; startIndex++) {
				url = urls.get(startIndex);
				try {
					int respCode = new ConfigManager(preDefined).sendRequest(sniffClient, url);
					if (respCode == 200) {
						return startIndex;
					}
				} catch (IOException e) {
					// 不可达的地址直接跳过
				}
			}
		}

		// For example, with three URLs, a start index of 1 and both probes failing, the result is
		// 3. Callers treat any value at or above size as "none reachable".
		return startIndex;
	}
}

package com.android.data.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import bsgamesdkhttp.HttpUrl;
import bsgamesdkhttp.s;
import bsgamesdkhttp.w;
import bsgamesdkhttp.y;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Interceptor that, on a non-200 status or an IOException, moves the request to the next host in a
 * list picked by path and sniffed by RetryHelper.
 */
public class RetryInterceptor implements s {
	private PreDefined preDefined;
	public RetryInterceptor(PreDefined preDefined) {
		this.preDefined = preDefined;
	}
	@Override
	public y a(s.a chain)
			throws IOException {
		return retryRequest(chain);
	}

	/**
	 * 对响应code不是200的请求重试
	 */
	private y retryRequest(s.a chain)
			throws IOException {
		w request = chain.a();
		SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
		RetryHelper mRetryHelper = new RetryHelper(preDefined);
		List<String> urls;
		try {
			// Path decides the host list: config requests, realtime log uploads, and everything
			// else each use their own list.
			if (request
					.a()
					.toString()
					.contains("/app/time/conf")) {
				urls = schemaHostList.getConfigSchemaHostList();
			} else if (request
					.a()
					.toString()
					.contains("/api/realtime_log/data_report_upload")) {
				urls = schemaHostList.getSchemaFreeHostList();
			} else {
				urls = schemaHostList.getSchemaHostList();
			}
		} catch (Throwable e) {
			urls = new ArrayList<>();
		}
		int retryCount = 0;
		while (true) {
			try {
				y response = chain.a(request);
				if (response.b() == 200) {
					HttpUrl httpUrl = request.a();
					if (request
							.a()
							.toString()
							.contains("/app/time/conf")) {
						// 配置请求不调整地址顺序
					} else if (request
							.a()
							.toString()
							.contains("/api/realtime_log/data_report_upload")) {
						// On success the host that answered is passed to the list's sort, but
						// config hosts are never reordered.
						schemaHostList.sortSchemaFreeHosts(httpUrl.b(), httpUrl.f());
					} else {
						schemaHostList.sortSchemaHosts(httpUrl.b(), httpUrl.f());
					}
					return response;
				}

				// The last index is size - 1, so once it is reached the non-200 response is
				// returned as is.
				if (retryCount >= urls.size() - 1) {
					return response;
				}

				retryCount++;

				// 嗅探下一个可用的地址
				retryCount = mRetryHelper.retry(retryCount, urls);
				request = replaceHost(urls.get(retryCount), request);
			} catch (IOException e) {
				if (retryCount >= urls.size() - 1) {
					throw e;
				}
				retryCount++;

				retryCount = mRetryHelper.retry(retryCount, urls);
				request = replaceHost(urls.get(retryCount), request);
			}
			if (retryCount >= urls.size()) {
				return null;
			}
		}
	}

	/**
	 * Only scheme and host are replaced; path, query and port come from the current request. An
	 * empty baseUrl leaves the request unchanged.
	 */
	private w replaceHost(String baseUrl, w request) {
		if (!TextUtils.isEmpty(baseUrl)) {
			Uri urlBase = Uri.parse(baseUrl);
			if (null != urlBase) {
				HttpUrl url = request
						.a()
						.n()
						.a(urlBase.getScheme())
						.d(urlBase.getHost()).c();

				request = request.e().a(url).a();
			}
		}
		return request;
	}
}

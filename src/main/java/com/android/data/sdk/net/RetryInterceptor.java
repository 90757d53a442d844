/*
 * OkHttp interceptor that, when a response is not 200 or the call throws IOException, sends the
 * request again to another scheme and host taken from SdkConfig's SchemaHostList. Which host list
 * is used depends on the request path. After a 200, the winning scheme and host are passed to the
 * matching sort method, except for the config path. Before each retry, RetryHelper probes the
 * candidates, so a retry goes only to a host that just answered 200.
 */
package com.android.data.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RetryInterceptor implements Interceptor {
	private PreDefined preDefined;
	public RetryInterceptor(PreDefined preDefined) {
		this.preDefined = preDefined;
	}
	@Override
	public Response intercept(Interceptor.Chain chain)
			throws IOException {
		return retryRequest(chain);
	}

	/**
	 * 对响应code不是200的请求重试
	 */
	private Response retryRequest(Interceptor.Chain chain)
			throws IOException {
		Request request = chain.request();
		SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
		RetryHelper mRetryHelper = new RetryHelper(preDefined);
		List<String> urls;
		try {
			if (request
					.url()
					.toString()
					.contains("/app/time/conf")) {
				// Any error while fetching the lists leaves an empty list, and an empty list
				// disables retries.
				urls = schemaHostList.getConfigSchemaHostList();
			} else if (request
					.url()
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
				Response response = chain.proceed(request);
				if (response.code() == 200) {
					HttpUrl httpUrl = request.url();
					if (request
							.url()
							.toString()
							.contains("/app/time/conf")) {
						// 配置请求不调整地址顺序
					} else if (request
							.url()
							.toString()
							.contains("/api/realtime_log/data_report_upload")) {
						schemaHostList.sortSchemaFreeHosts(httpUrl.scheme(), httpUrl.host());
					} else {
						schemaHostList.sortSchemaHosts(httpUrl.scheme(), httpUrl.host());
					}
					return response;
				}

				// retryCount is an index into urls. With an empty list, size - 1 is -1, so the
				// first response is returned as is. With three URLs and a failure at index 0,
				// probing starts at 1; if only index 2 answers 200, the request is rewritten to
				// urls[2].
				if (retryCount >= urls.size() - 1) {
					return response;
				}

				retryCount++;

				// 嗅探下一个可用的地址
				retryCount = mRetryHelper.retry(retryCount, urls);
				// RetryHelper returns size when no candidate answered 200, so the last response is
				// returned rather than a retry being made.
				if (retryCount >= urls.size()) {
					return response;
				}
				// The rejected response is closed before proceed is called again, which releases
				// its connection.
				response.close();
				request = replaceHost(urls.get(retryCount), request);
			} catch (IOException e) {
				// The same index rules as the status-code path apply, but when candidates run out,
				// the original IOException is rethrown.
				if (retryCount >= urls.size() - 1) {
					throw e;
				}
				retryCount++;

				retryCount = mRetryHelper.retry(retryCount, urls);
				if (retryCount >= urls.size()) {
					throw e;
				}
				request = replaceHost(urls.get(retryCount), request);
			}
		}
	}

	/**
	 * Only the scheme and host are taken from baseUrl. Path, query and the rest of the request are
	 * kept. An empty baseUrl leaves the request unchanged.
	 */
	private Request replaceHost(String baseUrl, Request request) {
		if (!TextUtils.isEmpty(baseUrl)) {
			Uri urlBase = Uri.parse(baseUrl);
			if (null != urlBase) {
				HttpUrl url = request
						.url()
						.newBuilder()
						.scheme(urlBase.getScheme())
						.host(urlBase.getHost()).build();

				request = request.newBuilder().url(url).build();
			}
		}
		return request;
	}
}

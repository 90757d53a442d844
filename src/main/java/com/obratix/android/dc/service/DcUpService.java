package com.obratix.android.dc.service;

import com.android.data.sdk.service.BaseService;

/**
 * The data SDK's report service for this SDK (DcConfig.serviceClass), bound by com.android.data.sdk.Main.
 */
public class DcUpService extends BaseService {
}

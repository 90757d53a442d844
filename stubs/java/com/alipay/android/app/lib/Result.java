/*
 * Stand-in for the Alipay client SDK's pay result holder (an outside billing SDK no registry serves
 * here): compiled with the SDK, left out of its jar. Reads the map that PayTask.payV2 answers.
 */
package com.alipay.android.app.lib;

import java.util.Map;

public class Result {

    private String resultStatus;
    private String result;
    private String memo;

    public Result(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

// Stand-in for the Alipay SDK's PayTask: answers "cancelled" unless a test sets it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean sAnswerPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: when true, payV2 answers paid (default false). */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /** Paid: resultStatus "9000", result = orderInfo. Else "6001" (cancelled), result "". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = sAnswerPaid;
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}

// Stand-in for the Alipay SDK's PayTask: answers "cancelled" unless a test sets it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PayTask {

    private static volatile boolean sAnswerPaid;
    private static volatile Consumer<String> sOnPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: when true, payV2 answers paid (default false). */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /** Test hook: runs with the order info when payV2 answers paid, as Alipay's notice to the server would. */
    public static void setOnPaid(Consumer<String> onPaid) {
        sOnPaid = onPaid;
    }

    /** Paid: resultStatus "9000", result = orderInfo. Else "6001" (cancelled), result "". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = sAnswerPaid;
        Consumer<String> onPaid = sOnPaid;
        if (paid && onPaid != null) {
            onPaid.accept(orderInfo);
        }
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}

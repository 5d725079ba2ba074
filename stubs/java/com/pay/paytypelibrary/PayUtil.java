// Stand-in for the Sand pay cashier (com.pay.paytypelibrary.PayUtil): billing can't be reached here, so
// it tells the user and answers unpaid (no result, no OrderInfo, nothing marked paid).
package com.pay.paytypelibrary;

import android.app.Activity;
import android.widget.Toast;

public final class PayUtil {
    private PayUtil() {
    }

    public static void CashierPay(Activity activity, String orderJson) {
        Toast.makeText(activity, "收银台暂不可用，未完成支付", Toast.LENGTH_SHORT).show();
    }
}

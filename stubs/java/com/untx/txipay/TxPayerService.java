/*
 * Stand-in for the TxPay billing SDK: it serves pay versions 1 and 2, and no
 * payment can be made through it, so every order is answered unpaid.
 */
package com.untx.txipay;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashMap;

public class TxPayerService {
    private final Handler handler;

    public TxPayerService(Context context, Handler handler, int mode, boolean debug) {
        this.handler = handler;
    }

    public boolean initService(int type) {
        return type == 1 || type == 2;
    }

    public void gotoPay(LinkedHashMap<String, String> order, int scrType) {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        result.put("orderNo", order.get("orderID"));
        result.put("result", "未支付");
        handler.obtainMessage(0, result).sendToTarget();
    }
}

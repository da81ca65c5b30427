/*
 * Handles the reply from the payment server's order check and passes a final result to native
 * code. A success or failure code ends the payment, while a processing reply or a network failure
 * queues another check ten seconds later.
 */
package com.telsanex.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class ValidMoStatusHandler extends AsyncHttpResponseHandler {
    private static String TAG = "ValidMoStatusHandler";
    public String outTradeNo;

    public ValidMoStatusHandler(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    @Override
    public void onFailure(Throwable error, String response) {
        Log.e(TAG, "ValidAlipayStatusHandler: onFailure");
        mo.handler.sendEmptyMessageDelayed(mo.MESSAGE_MO_SERVER_VALID, 10000L);
    }

    @Override
    public void onSuccess(String response) {
        Log.e(TAG, "ValidAlipayStatusHandler : onSuccess");
        Log.e(TAG, response);
        // Starts at 1, the fail code, so a body that is not valid JSON is reported as a failed
        // payment.
        int retCode = 1;
        String subject = "";
        String invoice = "";
        try {
            JSONObject localJSONObject = new JSONObject(response);
            int ret = localJSONObject.optInt("ret");
            subject = localJSONObject.optString("item_name");
            invoice = localJSONObject.optString("invoice");
            retCode = ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "ValidAlipayStatusHandler, retcode:" + retCode + ",subject:" + subject + ",outTradeNo:" + invoice);
        if (retCode == mo.MO_SERVER_VALID_SUCCESS) {
            mo.nativeMoServerResult(mo.MO_SERVER_VALID_SUCCESS, subject, invoice);
            mo.setInPay(false);
        } else if (retCode == mo.MO_SERVER_VALID_FAIL) {
            mo.nativeMoServerResult(mo.MO_SERVER_VALID_FAIL, subject, invoice);
            mo.setInPay(false);
        } else if (retCode == mo.MO_SERVER_VALID_PROCESS) {
            // Re-posts the check message; mo then sends a new request for the same order number.
            mo.handler.sendEmptyMessageDelayed(mo.MESSAGE_MO_SERVER_VALID, 10000L);//delay 10sec
        }
    }
}

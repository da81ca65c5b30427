/*
 * Runs a web payment: a request builds a signed gateway URL and opens the payment activity for a
 * result. A result code of 10 starts a server check of the order, repeated by ValidMoStatusHandler
 * until it ends. isInPay blocks new requests from the moment a payment starts until it ends, and
 * every change is mirrored to native code. init must be called first to set the activity, handler
 * and merchant settings.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.mokredit.payment.Md5Encrypt;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class mo
{
    private static String TAG = "mo9";

    public static final int MESSAGE_MO_PAY = 601;
    public static final int MESSAGE_MO_CLIENT_RETURN = 602;
    public static final int MESSAGE_MO_SERVER_VALID = 603;
    public static final int MO_RC_REQUEST = 100;

    public static final int MO_SERVER_VALID_SUCCESS = 0;
    public static final int MO_SERVER_VALID_FAIL = 1;
    public static final int MO_SERVER_VALID_PROCESS = 2;
    public static Handler handler = null;

    private static Activity activity;
    private static Context ctx;

    private static String pay_to_email = "";
    private static String app_id = "";
    private static String notify_url = "";
    private static String key_private = "";
    private static String serverValid_url = "";

    private static boolean isInPay = false;

    private static String s_outTradeNo = "";

    private static String s_payer_id = "";
    private static String s_item_name = "";
    private static String s_amount = "";

    /**
     * Takes the ten-digit month-to-second timestamp plus the first five characters of a random
     * int's text, for example "0315142530" + "-1827...", giving "0315142530-1827".
     */
    private static String getOutTradeNo() {
        String str = new SimpleDateFormat("MMddHHmmss").format(new Date());
        str = str + new Random().nextInt();
        str = str.substring(0, 15);
        Log.e(TAG, "outTradeNo: " + str);
        return str;
    }

    public static void init(Activity paramActivity, Context paramContext, Handler paramHandler, String paramEmail, String paramAppid, String paramUrl, String paramKey,String paramServerUrl) {
        activity = paramActivity;
        ctx = paramContext;
        handler = paramHandler;
        pay_to_email = paramEmail;
        app_id = paramAppid;
        notify_url = paramUrl;
        key_private = paramKey;
        serverValid_url = paramServerUrl;

        setInPay(false);
    }

    /**
     * A new order number is made for each URL and kept in s_outTradeNo for the later server check.
     */
    private static String buildPaymentURL() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pay_to_email", pay_to_email);
        params.put("app_id", app_id);
        params.put("version", "2.1");
        params.put("notify_url", notify_url);
        s_outTradeNo = getOutTradeNo();
        params.put("invoice", s_outTradeNo);
        params.put("payer_id", s_payer_id);
        params.put("lc", "CN");
        params.put("amount", s_amount);
        params.put("currency", "CNY");
        params.put("item_name", s_item_name);
        // The signature covers every parameter placed in the map before this line; the sign entry
        // itself is added afterwards.
        String sign = Md5Encrypt.sign(params, key_private);
        params.put("sign", sign);
        StringBuffer localStringBuffer = new StringBuffer();
        // HashMap order is not fixed, so the order of query parameters can differ between calls.
        Iterator<String> keyIterator = params.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String value = params.get(key);
            String encodedValue = null;
            try {
                encodedValue = URLEncoder.encode(value, "UTF-8");
                localStringBuffer.append("&" + key + "=" + encodedValue);
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                // UTF-8 is always supported on the platform, so this exception is not expected.
                throw new IllegalArgumentException("封装支付请求URL失败.\t", localUnsupportedEncodingException);
            }
        }
        return "https://www.mo9.com.cn/gateway/mobile.shtml?m=mobile&" + localStringBuffer;
    }

    private static void msg_payItemWithMo() {
        Log.e(TAG, "msg_payItemWithMo: payer_id:" + s_payer_id + ",item_name:" + s_item_name + ",amount:" + s_amount);
        String url = buildPaymentURL();
        Log.e(TAG, "msg_payItemWithMo: url:" + url);
        MktPluginSetting localMktPluginSetting = new MktPluginSetting(url);
        Intent localIntent = new Intent();
        localIntent.setClass(activity, MktPayment.class);
        localIntent.putExtra("mokredit_android", localMktPluginSetting);
        activity.startActivityForResult(localIntent, MO_RC_REQUEST);
    }

    public static void msg_serverValid() {
        // The order number is appended directly to the configured check URL.
        String url = serverValid_url + s_outTradeNo;
        Log.e(TAG, "servervalid url:" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new ValidMoStatusHandler(s_outTradeNo));
    }

    public static void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode != MO_RC_REQUEST) {
            return;
        }
        Log.e(TAG, "onActivityResult: resultCode"+resultCode+",item_name:"+s_item_name+",tradeno:"+s_outTradeNo);

        // native side
        nativeMoClientResult(resultCode,s_item_name,s_outTradeNo);

        // Clears the flag first because serverValid does nothing while a payment is marked in
        // progress; it then sets the flag again and posts the check.
        if (requestCode == MO_RC_REQUEST && resultCode == 10) {
            isInPay = false;
            serverValid(s_outTradeNo);
        } else {
            // Any other result ends the payment without a server check.
            setInPay(false);
        }
    }

    /**
     * Stores the request and posts it, so the URL is built and the activity started on the
     * handler's thread.
     */
    public static void payItemWithMo(String player, String item, String amount) {
        if(isInPay){
            return;
        }

        s_payer_id = player;
        s_item_name = item;
        s_amount = amount;

        Log.e(TAG, "payItemWithMo: payer_id:" + s_payer_id + ",item_name:" + s_item_name + ",amount:" + s_amount);
        setInPay(true);
        handler.sendEmptyMessage(MESSAGE_MO_PAY);
    }

    /**
     * Also usable on its own to check a given order number, as long as no payment is in progress.
     */
    public static void serverValid(String outTradeNo) {
        if (!isInPay) {
            Log.e(TAG, "serverValid:"+outTradeNo);

            s_outTradeNo = outTradeNo;
            setInPay(true);
            handler.sendEmptyMessage(MESSAGE_MO_SERVER_VALID);
        }
    }

    public static void onHandleMessage(Message msg)
    {
        switch (msg.what) {
            case MESSAGE_MO_PAY:
                msg_payItemWithMo();
                break;
            case MESSAGE_MO_SERVER_VALID:
                msg_serverValid();
                break;
        }
    }

    public static void setInPay(boolean isInPay)
    {
        mo.isInPay = isInPay;
        nativeMoInPay(mo.isInPay);
    }

    public static native void nativeMoClientResult(int result, String subject,String outTradeNo);
    public static native void nativeMoServerResult(int result, String subject,String outTradeNo);
    public static native void nativeMoInPay(boolean isInPay);
}

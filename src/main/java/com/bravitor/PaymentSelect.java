/*
 * Lets the user pick a payment method for an in-app purchase, sends the order to TxPayerService,
 * and then shows the result after asking the order server for it. onCreate reads the purchase from
 * the launching Intent into the order fields, and each pay button calls txipay, which signs the
 * order and hands it to the service along with mHandler. The service then posts a result message
 * to mHandler. The handler signs a lookup request, reads the server's JSON "code", reports success
 * to bravitor, and shows a dialog that closes the activity. The static type and payType hold the
 * selection that txipay needs, and they are shared by every instance of this activity.
 */
package com.bravitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telsanex.common.bravitor;
import com.telsanex.fxsj.R;
import com.untx.txipay.TxPayerService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PaymentSelect extends Activity {
    private static final String TAG = "DEMOMAIN";

    ProgressDialog progressdialog = null;
    private String strOrderInfo = "";
    private String orderID = "";
    private int totalPayFee = 0;
    /**
     * Unit price from the "money" extra, in hundredths of a yuan; the remark shows 0.01 *
     * totalPayFee, so 600 displays as 6.0 yuan.
     */
    private int payPar = 0;
    private int payNum = 1;
    private String remark = "";
    private String subject = "";
    private String orderInfo = "";
    /**
     * Code of the chosen payment method, set by the payN button handlers just before txipay reads
     * it.
     */
    private static int payType = 0;
    private static int type = 0;	// 支付版本：0无效,1快捷,2WAP
    /**
     * Runs on the looper of the thread that created the activity. It expects msg.obj to be a
     * LinkedHashMap with "orderNo" and "result" keys; if either is missing, toString throws
     * NullPointerException.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String resultStatus = "";
            String tmpOrderNo = "";
            String alertMsg = "";

            // 返回结果，LinkedHashMap格式
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, String> result = (LinkedHashMap<String, String>) msg.obj;
            tmpOrderNo = result.get("orderNo").toString();
            resultStatus =  result.get("result").toString(); 
            alertMsg = "支付单号：" + tmpOrderNo + "\n\n支付结果：["+msg.what+"]" + resultStatus;

            // 向服务器查询订单结果
            String mySign = sign("app_id="+MerchantConfig.APP_ID
                    +"&mch_id="+MerchantConfig.MCH_ID
                    +"&order_id="+tmpOrderNo
                    +"||mch_key="+MerchantConfig.MCH_KEY
                    +"&app_key="+MerchantConfig.APP_KEY);
            // Second digest over the same fields plus mySign, keyed with TXIPAY_KEY; both digests
            // are sent as query parameters.
            String suffix = sign("&app_id="+MerchantConfig.APP_ID
                    +"&mch_id="+MerchantConfig.MCH_ID
                    +"&order_id="+tmpOrderNo
                    +"&mch_sign="+mySign
                    +"||tx_key="+MerchantConfig.TXIPAY_KEY);
            String doParam = "do=get_order_result&app_id="+MerchantConfig.APP_ID
                    +"&mch_id="+MerchantConfig.MCH_ID
                    +"&order_id="+tmpOrderNo
                    +"&mch_sign="+mySign
                    +"&sign="+suffix;
            String url = MerchantConfig.ORDER_URL+"?"+doParam;
            String checkResult = "";
            try {
                // getOrderResult returns "" on an exception and the status line on a non-200
                // reply; neither is JSON, so both end in the JSONException branch below.
                checkResult = getOrderResult(url);
                JSONObject obj = new JSONObject(checkResult);
                String payResult = obj.get("code").toString();
                // Only code "1" reports status 0 to bravitor; "0" means the user abandoned, and
                // any other value is treated as a failure.
                if (payResult.equals("1")) {
                    alertMsg = "支付单号：" + tmpOrderNo + "\n\n支付结果：[" + payResult + "]支付成功，发货成功";
                    bravitor.nativeIapWithBraviTorStatus(0);	                    
                } else if (payResult.equals("0")) {
                    alertMsg = "支付单号：" + tmpOrderNo + "\n\n支付结果：[" + payResult + "]用户放弃支付【未发货】";
                } else {
                    alertMsg = "支付单号：" + tmpOrderNo + "\n\n支付结果：[" + payResult + "]支付失败【未发货】";
                }
            } catch (JSONException e) {
                alertMsg = "接口出错，请稍后重试！";
                e.printStackTrace();
            }

            // 弹窗
            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelect.this);
            builder.setTitle("提示");
            // Not cancelable, so the only way out is the button, which finishes the activity and
            // reports -10 to bravitor.
            builder.setCancelable(false);
            builder.setMessage(alertMsg);
            builder.setPositiveButton("交易结束", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PaymentSelect.this.finish();
                    bravitor.nativeIapWithBraviTorStatus(-10);	
                }
            });
            builder.create().show();
        }
    };

    /**
     * Fills the order fields from the launch extras. remark is set only when gold or diamond is
     * positive, with gold checked first; otherwise it keeps its previous value, initially "".
     */
    private void initOrderInfo(Bundle bd) {

    	// onResume overwrites this straight after onCreate, so the id sent to the service comes
    	// from the latest resume.
    	orderID   = String.valueOf(System.currentTimeMillis()); 
        payPar    = bd.getInt("money");
        totalPayFee = (payPar * payNum);
        subject = bd.getString("subject");
        int gold = bd.getInt("gold");
        int diamond = bd.getInt("diamond");
        if (gold > 0)
        {
        	remark = "您正在购买太空激战金币数量" + gold + "价值" + 0.01 * totalPayFee + "元";
        }
        else if (diamond > 0)
        {
        	remark = "您正在购买太空激战钻石数量" + diamond + "价值" + 0.01 * totalPayFee + "元";
        }
    }

    /**
     * Returns the lowercase hex MD5 of input, 32 characters long, or "" if MD5 is unavailable.
     * getBytes uses the platform default charset.
     */
    public static String sign(String input) {
        String hex = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] md5 = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5.length; ++i) {
                // A Java byte is signed: -1 becomes 255 and prints "ff", while 10 needs the
                // leading "0" so it prints "0a" and each byte keeps two digits.
                int tmp = md5[i];
                if (tmp < 0)
                    tmp = tmp + 256;
                if (tmp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(tmp));
            }
            hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            hex = "";
            e.printStackTrace();
        }
        return hex;
    }

    //向交易服务器查询交易结果
    public String getOrderResult(String url) {
        // 新建HttpGet对象
        HttpGet httpGet = new HttpGet(url);
        // 获取HttpResponse实例
        HttpResponse httpResp;
        // Stays "" if any exception is caught below.
        String strResult = "";
        try {
            httpResp = new DefaultHttpClient().execute(httpGet);
            // 判断是否请求成功
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取返回的String对象
                strResult = EntityUtils.toString(httpResp.getEntity());

            } else {
                // On a non-200 status the caller gets the status line text, not the body.
                strResult = httpResp.getStatusLine().toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        //提取启动时传来的参数
        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        
        // getExtras returns null when there are no extras, in which case this throws; the launcher
        // must supply type, money, subject, gold and diamond.
        type = bd.getInt("type");
        initOrderInfo(bd);
        TextView textView = findViewById(R.id.textViewOrder);

        // Both amounts convert hundredths to yuan: a payPar of 600 gives 60000 / 10000.0 = 6.0,
        // and a totalPayFee of 600 gives the same.
        String str = "支付单号：" + orderID + "\n商品名称：" + subject
                + "\n商品描述：" + remark + "\n商品单价："
                + (float) (Math.floor(payPar * 100) / 10000.0) + " 元"
                + "\n购买数量：" + payNum + " 个" + "\n支付金额："
                + (float) (totalPayFee * 100 / 10000.0) + " 元" + "\n";

        // A TXIPAY_MODE of 0 is labelled as the test environment; any other value is labelled as
        // production.
        if (MerchantConfig.TXIPAY_MODE == 0) {
            str += "运行环境：测试环境";
        } else {
            str += "运行环境：正式环境";
        }
        if (type == 1) {
        	str += "【快捷版】";
        }
        else if (type == 2) {
        	str += "【WAP版】";
        }
        else {
        	str += "【版本错误】";
        }
        textView.setText(str);
    }

    @Override
    public void onResume() {
        // Each return to this screen creates a new order id, so a retried payment does not reuse
        // the previous one.
        orderID = String.valueOf(System.currentTimeMillis()); 	//重置订单号
        super.onResume();
    }

    /**
     * Button handlers, one per payment method; each sets payType and starts the same txipay flow.
     */
    public void pay1(View v)
    {
    	payType = 0;
        txipay();
    }

    public void pay5(View v)
    {
    	payType = 103;
        txipay();
    }

    public void pay6(View v)
    {
    	payType = 10;
        txipay();
    }

    public void pay7(View v)
    {
    	payType = 11;
        txipay();
    }

    public void pay8(View v)
    {
    	payType = 100;
        txipay();
    }

    public void pay9(View v)
    {
    	payType = 114;
        txipay();
    }

    public void pay10(View v)
    {
    	payType = 115;
        txipay();
    }

    public void pay11(View v)
    {
    	payType = 113;
        txipay();
    }

    public void pay12(View v)
    {
    	payType = 13;
        txipay();
    }


    public void txipay()
    {
    	// WAP type with payType 113 is refused: the activity closes without calling the service or
    	// reporting any status to bravitor.
    	if (type == 2 && payType == 113) {
    		Toast.makeText(PaymentSelect.this, "wap支付不支持插件版（快捷版）", Toast.LENGTH_SHORT).show();
    		finish();
    	}
    	else
    	{
	        // Field order, values and the "||" separator all feed the digest, so changing any of
	        // them changes the sign sent in the map.
	        String mySign = sign("context="+getPackageName()+"&mode="+MerchantConfig.TXIPAY_MODE
	                +"&mch_id="+MerchantConfig.MCH_ID
	                +"&app_id="+MerchantConfig.APP_ID
	                +"&order_id="+orderID
	                +"&subject="+subject
	                +"&price="+payPar
	                +"&quantity="+payNum
	                +"&total_fee="+totalPayFee
	                +"&pay_type="+payType
	                +"&remark="+remark
	                +"&notify_url="+MerchantConfig.NOTIFY_URL
	                +"||mch_key="+MerchantConfig.MCH_KEY+"&app_key="+MerchantConfig.APP_KEY);
	        // Logs the signed fields but not the keys that follow "||".
	        Log.d(TAG, "context="+getPackageName()+"&mode="+MerchantConfig.TXIPAY_MODE
	                +"&mch_id="+MerchantConfig.MCH_ID
	                +"&app_id="+MerchantConfig.APP_ID
	                +"&order_id="+orderID
	                +"&subject="+subject
	                +"&price="+payPar
	                +"&quantity="+payNum
	                +"&total_fee="+totalPayFee
	                +"&pay_type="+payType
	                +"&remark="+remark
	                +"&notify_url="+MerchantConfig.NOTIFY_URL);
	        
	        // Insertion order is kept; these keys, not the ones in the signed string, are what the
	        // service receives.
	        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	        map.put("mchID", MerchantConfig.MCH_ID);
	        map.put("mchName", MerchantConfig.MCH_NAME_ZH_CN);
	        map.put("appID", MerchantConfig.APP_ID);
	        map.put("orderID", orderID);
	        map.put("subject", subject);
	        map.put("payNum", payNum + "");
	        map.put("payPar", payPar + "");
	        map.put("payType", payType + "");
	        map.put("totalPayFee", totalPayFee + "");
	        map.put("remark", remark);
	        map.put("notify", MerchantConfig.NOTIFY_URL);
	        map.put("sign", mySign);
	        
	        // A new service is created on each tap. If initService(type) returns false, nothing is
	        // sent and the user sees no message.
	        TxPayerService pService = new TxPayerService(this, mHandler, MerchantConfig.TXIPAY_MODE, true);
	        if(pService.initService(type)){
	            Log.e("orderInfo", map.toString());
	            pService.gotoPay(map, MerchantConfig.SCR_TYPE);
	        }
    	}
    }
}

/*
 * Takes payment requests as JSON, moves them onto the handler's thread and opens the payment
 * selection screen. handler and ctx must be set before payItemWithTx is called.
 */
package com.telsanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bravitor.PaymentSelect;

import org.json.JSONException;
import org.json.JSONObject;

public class bravitor
{
    public static native void nativeIapWithBraviTorStatus(int status);

    public static final int BRAVITOR_ITEM = 18;
    public static Handler handler = null;
    public static Context ctx;

    public static void onHandleMessage(Message paramMessage)
    {
        switch (paramMessage.what)
        {
            case BRAVITOR_ITEM:
                // Ends in the default branch, which does nothing more.
                msg_payItemWithTx((String)paramMessage.obj);
            default:
                break;
        }
    }

    private static void msg_payItemWithTx(String json)
    {
        Log.e("bravitor", "msg_payItemWithTx:" + json);
        try
        {
            JSONObject localJSONObject = new JSONObject(json);
            Log.e("bravitor", "msg_payForItemWith,json:" + localJSONObject.toString());
            String subject = (String)localJSONObject.get("subject");
            // Money is converted to cents, for example 6.5 becomes 650.
            int money = (int)(100.0D * localJSONObject.getDouble("money"));
            int gold = localJSONObject.getInt("gold");
            int diamond = localJSONObject.getInt("diamond");
            // An empty subject or an amount under one cent shows a "payment data is incorrect"
            // toast instead of opening the screen.
            if ((subject.equals("")) || (money < 1))
                Toast.makeText(ctx, "支付数据不正确！", Toast.LENGTH_SHORT).show();
            else
                ctx.startActivity(new Intent(ctx, PaymentSelect.class).putExtra("type", 1).putExtra("money", money).putExtra("payNum", 1).putExtra("subject", subject).putExtra("gold", gold).putExtra("diamond", diamond));
        }
        catch (JSONException localJSONException)
        {
            // A missing or wrongly typed key drops the request after logging.
            localJSONException.printStackTrace();
        }
    }

    public static void payItemWithTx(String json)
    {
        Log.e("bravitor", "payForItemWithTx： " + json);
        // Posts the JSON as message 18; it is processed when the handler passes the message to
        // onHandleMessage.
        handler.sendMessage(handler.obtainMessage(BRAVITOR_ITEM, 1, 1, json));
    }

}

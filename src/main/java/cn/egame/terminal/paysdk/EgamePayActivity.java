/*
 * Asks the player to confirm one SMS fee payment, then sends it. onCreate builds the dialog from
 * the starting intent's game name, item name, shown price and fee. The dialog ignores back, so the
 * player must press a button. The positive button sends the fee code by SMS to the access number
 * and finishes at once. The negative button reports payCancel to EgamePay's listener and finishes.
 * The SMS's sent report arrives only after the activity is gone.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

public class EgamePayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String toolsAlias = intent.getStringExtra("toolsalias");
        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("gamename"))
                .setMessage("道具：" + intent.getStringExtra("toolsname")
                        + "\n价格：" + intent.getStringExtra("toolsmoney")
                        + "\n资费：" + intent.getStringExtra("feeMoney") + "，以短信支付")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeeSms(toolsAlias, intent.getStringExtra("accessnumber"), intent.getStringExtra("feecode"));
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EgamePay.getListener().payCancel(toolsAlias);
                        finish();
                    }
                })
                .show();
    }

    // the SMS's sent result goes to EgamePay.mHandler
    private void sendFeeSms(final String toolsAlias, String accessNumber, String feeCode) {
        // The receiver is registered on the application context because finish() follows the send
        // at once, and a receiver tied to this activity would go with it.
        final Context app = getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent sent) {
                app.unregisterReceiver(this);
                // arg1 carries the raw result code, which SmsSentHandler passes on as the fail
                // reason.
                int what = getResultCode() == Activity.RESULT_OK ? EgamePay.SMS_SENT_OK : EgamePay.SMS_SENT_ERR;
                EgamePay.mHandler.obtainMessage(what, getResultCode(), 0, toolsAlias).sendToTarget();
            }
        }, new IntentFilter(EgamePay.SENT), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent sentIntent = PendingIntent.getBroadcast(app, 0,
                new Intent(EgamePay.SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(accessNumber, null, feeCode, sentIntent, null);
    }
}

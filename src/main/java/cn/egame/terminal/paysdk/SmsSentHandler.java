/*
 * Runs on the main looper and turns SMS_SENT_OK or SMS_SENT_ERR messages, whose obj is the item
 * alias, into paySuccess or payFailed on EgamePay's current listener, with arg1 as the fail
 * reason; other what codes are dropped.
 */
package cn.egame.terminal.paysdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// hands the fee SMS's sent result to the pay listener
class SmsSentHandler extends Handler {
    SmsSentHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        String toolsAlias = (String) msg.obj;
        switch (msg.what) {
            case EgamePay.SMS_SENT_OK:
                EgamePay.getListener().paySuccess(toolsAlias);
                break;
            case EgamePay.SMS_SENT_ERR:
                EgamePay.getListener().payFailed(toolsAlias, msg.arg1);
                break;
        }
    }
}

/*
 * Drives the SMS pay flow end to end: egame_2 starts EgamePayActivity, the test builds it from
 * that intent, presses a dialog button, and plays the SMS sent report back by firing the captured
 * PendingIntent. What reaches the game is read from its log. The last test calls EgamePay.pay
 * directly with its own listener to see each refusal.
 */
package com.telsanex.fxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayActivity;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.telsanex.common.egame_2;

import egame.terminal.feesmslib.jni.SmsProtocol;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class EgamePayTest {
    private static final String IMSI = "460030000000001";
    private fxsj game;

    @Before
    public void startOnATelecomPhone() throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        game = Robolectric.buildActivity(fxsj.class).setup().get();
        Thread.sleep(1100);     // EgamePay takes one pay a second
    }

    // the game asks for gold600 and eGame's screen asks the player
    private AlertDialog askForGold600() {
        egame_2.payItemWithEGame("player1", "gold600");
        Game.idle();
        // Robolectric only records started activities, so the pay screen is built by hand from the
        // recorded intent.
        Robolectric.buildActivity(EgamePayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ShadowSmsManager.TextSmsParams sendFeeSms(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The shadow SmsManager records the send instead of sending; no sent report exists until a
        // test fires the PendingIntent.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static List<String> heardSinceStart() {
        List<String> heard = Game.heard();
        // Index 0 is the startup nativeMoInPay(false), which no pay test cares about.
        return heard.subList(1, heard.size());
    }

    @Test
    public void paidSmsReachesTheGame() throws Exception {
        egame_2.payItemWithEGame("player1", "gold600");
        egame_2.payItemWithEGame("player1", "gold2000");    // ignored while one pay is open
        Game.idle();
        Intent ask = shadowOf(game).getNextStartedActivity();
        // The expected fee code is rebuilt with the same SmsProtocol call, prefixed by 00, so the
        // test holds no cipher text.
        String feeCode = "00" + SmsProtocol.encrypt(600, 0, "com.telsanex.fxsj", IMSI);
        assertEquals("金币600", ask.getStringExtra("toolsname"));
        assertEquals("6.00元", ask.getStringExtra("feeMoney"));
        assertEquals(feeCode, ask.getStringExtra("feecode"));

        Robolectric.buildActivity(EgamePayActivity.class, ask).setup();
        ShadowSmsManager.TextSmsParams sms = sendFeeSms(ShadowAlertDialog.getLatestAlertDialog());
        // The SMS goes to the accessnumber extra, with the fee code as its whole text.
        assertEquals("11807115", sms.getDestinationAddress());
        assertEquals(feeCode, sms.getText());
        // Firing with RESULT_OK runs the one-shot receiver, which posts SMS_SENT_OK; after idling,
        // the game hears pay state true, then false, then result 802.
        sms.getSentIntent().send(game, Activity.RESULT_OK, null);
        Game.idle();

        assertEquals(List.of("nativeEGameSetPayState(true)", "nativeEGameSetPayState(false)",
                "nativeEGamePayResult(802, gold600)"), heardSinceStart());
    }

    @Test
    public void failedSmsReachesTheGameAsFailed() throws Exception {
        ShadowSmsManager.TextSmsParams sms = sendFeeSms(askForGold600());
        // Any code other than RESULT_OK becomes SMS_SENT_ERR and ends in result 803.
        sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Game.idle();

        assertEquals(List.of("nativeEGameSetPayState(true)", "nativeEGameSetPayState(false)",
                "nativeEGamePayResult(803, gold600)"), heardSinceStart());
    }

    @Test
    public void cancelReachesTheGameAsFailed() {
        AlertDialog dialog = askForGold600();
        // The dialog shows toolsMoney, 6元, while the intent's feeMoney is 6.00元.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("道具：金币600\n价格：6元"));

        // Cancel goes through payCancel, yet the game gets the same 803 as a failed SMS.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();

        assertEquals(List.of("nativeEGameSetPayState(true)", "nativeEGameSetPayState(false)",
                "nativeEGamePayResult(803, gold600)"), heardSinceStart());
    }

    @Test
    public void payChecksRefuseWithTheirCodes() {
        final List<String> said = new ArrayList<>();
        EgamePayListener listener = new EgamePayListener() {
            public void paySuccess(String toolsAlias) {
                said.add("success " + toolsAlias);
            }

            public void payFailed(String toolsAlias, int failReason) {
                said.add(toolsAlias + " " + failReason);
            }

            public void payCancel(String toolsAlias) {
                said.add("cancel " + toolsAlias);
            }
        };

        // Five calls yield four entries, so one call reaches the listener not at all. A refusal's
        // code arrives as payFailed's failReason, and the empty alias is echoed as it is.
        EgamePay.pay(game, "gold9999", listener);
        EgamePay.pay(game, "", listener);
        EgamePay.pay(game, "gold600", listener);
        EgamePay.pay(game, "gold600", listener);
        Settings.System.putInt(game.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // This last call runs with airplane mode set, and the expected list ends in a payCancel.
        EgamePay.pay(game, "gold600", listener);

        assertEquals(List.of("gold9999 -202", " -105", "gold600 -206", "cancel gold600"), said);
        // Without a listener, pay throws instead of reporting.
        assertThrows(RuntimeException.class, () -> EgamePay.pay(game, "gold600", null));
    }
}

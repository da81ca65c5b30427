/*
 * Exercises the mo pay flow. payItemWithMo starts MktPayment for a result, and the test answers it
 * as the pay screen would. mo then reports the client result to the game; for result 10, it also
 * checks the invoice with the validation server that Servers holds. Server answers arrive
 * asynchronously, so tests wait with Game.await. Processing or failed checks are repeated every
 * ten seconds of looper time.
 */
package com.telsanex.fxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;
import com.telsanex.common.mo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class MoPayTest {
    private Servers servers;
    private fxsj game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(fxsj.class).setup().get();
    }

    @After
    public void stopServers() {
        // Tests without a Servers leave it null, which lets the validation request fail.
        if (servers != null) {
            servers.stop();
        }
    }

    private ShadowActivity.IntentForResult payGold600() {
        mo.payItemWithMo("player1", "金币600", "6.00");
        Game.idle();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    // mo9's answer reaches fxsj; returns the invoice the game heard
    private String answer(ShadowActivity.IntentForResult pay, int result) {
        shadowOf(game).receiveResult(pay.intent, result, null);
        // Index 2 follows the startup call and nativeMoInPay(true).
        String heard = Game.heard().get(2);
        String prefix = "nativeMoClientResult(" + result + ", 金币600, ";
        assertTrue(heard, heard.startsWith(prefix));
        // Drops the prefix and the closing parenthesis: nativeMoClientResult(10, 金币600, 42) gives
        // 42.
        return heard.substring(prefix.length(), heard.length() - 1);
    }

    private void askedAgainIn10s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void paidPayReachesTheGame() throws Exception {
        servers = new Servers();
        ShadowActivity.IntentForResult pay = payGold600();
        mo.payItemWithMo("player1", "金币600", "6.00");    // ignored while one pay is open
        Game.idle();
        // The repeated call started nothing while the first pay is open.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(MktPayment.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(mo.MO_RC_REQUEST, pay.requestCode);

        String invoice = answer(pay, 10);
        // The settings' url field isn't public, so reflection reads the signed gateway URL the pay
        // screen would open.
        Field url = MktPluginSetting.class.getDeclaredField("url");
        url.setAccessible(true);
        String gateway = (String) url.get(pay.intent.getSerializableExtra("mokredit_android"));
        for (String param : new String[] {"&invoice=" + invoice, "&payer_id=player1", "&amount=6.00", "&sign="}) {
            // The invoice in the URL must match the one later reported to the game.
            assertTrue(gateway, gateway.contains(param));
        }
        servers.markInvoice(invoice, mo.MO_SERVER_VALID_SUCCESS, "金币600");
        Game.await("game", "nativeMoServerResult(0, 金币600, " + invoice + ")");

        // nativeMoInPay(true) is heard again when validation starts, and false once the server has
        // answered.
        assertEquals(List.of("nativeMoInPay(false)", "nativeMoInPay(true)", "nativeMoClientResult(10, 金币600, " + invoice + ")",
                "nativeMoInPay(true)", "nativeMoServerResult(0, 金币600, " + invoice + ")", "nativeMoInPay(false)"), Game.heard());
    }

    @Test
    public void unpaidPayReachesTheGameAsFailed() throws Exception {
        servers = new Servers();
        String invoice = answer(payGold600(), 10);

        // An unmarked invoice comes back as server result 1 with an empty subject, and the pay
        // still ends.
        Game.await("game", "nativeMoServerResult(1, , " + invoice + ")");
        assertEquals("nativeMoInPay(false)", Game.heard().get(5));
    }

    @Test
    public void failedRequestAndProcessingAreAskedAgain() throws Exception {
        String invoice = answer(payGold600(), 10);
        // There is no Servers yet, so the first check fails and is logged under
        // ValidMoStatusHandler.
        Game.await("ValidMoStatusHandler", "ValidAlipayStatusHandler: onFailure");

        servers = new Servers();
        servers.markInvoice(invoice, mo.MO_SERVER_VALID_PROCESS, "金币600");
        askedAgainIn10s();
        Game.await("ValidMoStatusHandler", "ValidAlipayStatusHandler, retcode:2");
        // A processing answer reaches the game not at all: its log keeps four entries.
        assertEquals(4, Game.heard().size());

        servers.markInvoice(invoice, mo.MO_SERVER_VALID_SUCCESS, "金币600");
        // idleFor moves the looper's clock ten seconds, which fires the next retry.
        askedAgainIn10s();
        Game.await("game", "nativeMoServerResult(0, 金币600, " + invoice + ")");
    }

    @Test
    public void otherResultEndsThePayWithoutTheServer() {
        // RESULT_CANCELED is 0, so the pay ends right after the client result, with no server
        // call.
        String invoice = answer(payGold600(), Activity.RESULT_CANCELED);
        Game.idle();

        assertEquals(List.of("nativeMoInPay(false)", "nativeMoInPay(true)", "nativeMoClientResult(0, 金币600, " + invoice + ")",
                "nativeMoInPay(false)"), Game.heard());
    }

    @Test
    public void serverValidChecksAnOrderTheGameHolds() throws Exception {
        servers = new Servers();
        servers.markInvoice("121209010212345", mo.MO_SERVER_VALID_SUCCESS, "钻石100");

        // serverValid checks an invoice without any client pay; the subject comes from the
        // server's record.
        mo.serverValid("121209010212345");

        Game.await("game", "nativeMoServerResult(0, 钻石100, 121209010212345)");
        assertEquals(List.of("nativeMoInPay(false)", "nativeMoInPay(true)", "nativeMoServerResult(0, 钻石100, 121209010212345)",
                "nativeMoInPay(false)"), Game.heard());
    }
}

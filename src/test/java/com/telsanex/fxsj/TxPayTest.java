/*
 * Exercises the bravitor pay flow. payItemWithTx turns a JSON order into a PaymentSelect screen,
 * and a button press asks TxPayerService to pay. The outcome dialog and the game calls depend on
 * what the order server in Servers says. The SDK answers every order unpaid, so the tests get a
 * paid outcome by marking the order on the server.
 */
package com.telsanex.fxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitor.PaymentSelect;
import com.telsanex.common.bravitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class TxPayTest {
    private Servers servers;

    @After
    public void stopServers() {
        if (servers != null) {
            servers.stop();
        }
    }

    private static PaymentSelect openOrder() {
        fxsj game = Robolectric.buildActivity(fxsj.class).setup().get();
        bravitor.payItemWithTx("{\"subject\":\"金币600\",\"money\":6.0,\"gold\":600,\"diamond\":0}");
        Game.idle();
        Intent order = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentSelect.class, order).setup().get();
    }

    private static void click(PaymentSelect screen, String label) {
        // Pay buttons are found as siblings of the order text, and every sibling must be a
        // TextView for the cast.
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.textViewOrder).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    // pays with a button; the order server, if any, marks the order paid first when asked
    private AlertDialog pay(PaymentSelect screen, boolean paid) {
        click(screen, "支付方式 103");
        if (paid) {
            Matcher orderId = Pattern.compile("orderID=(\\d+)")
                    .matcher(ShadowLog.getLogsForTag("orderInfo").get(0).msg);
            assertTrue(orderId.find());
            // Marking must come before Game.idle, which runs the SDK's queued unpaid answer.
            servers.markOrderPaid(orderId.group(1));
        }
        Game.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void paidOrderReachesTheGame() throws Exception {
        servers = new Servers();
        PaymentSelect screen = openOrder();
        String order = ((TextView) screen.findViewById(R.id.textViewOrder)).getText().toString();
        // The description repeats the subject, merchant name, gold and money from the JSON.
        assertTrue(order, order.contains("商品名称：金币600\n商品描述：您正在购买太空激战金币数量600价值6.0元\n商品单价：6.0 元"));
        assertTrue(order, order.endsWith("支付金额：6.0 元\n运行环境：测试环境【快捷版】"));

        AlertDialog dialog = pay(screen, true);
        assertTrue(message(dialog), message(dialog).endsWith("[1]支付成功，发货成功"));
        // Status 0 on success follows the startup call at index 0.
        assertEquals("nativeIapWithBraviTorStatus(0)", Game.heard().get(1));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(screen.isFinishing());
        // Closing the dialog finishes the screen and sends status -10.
        assertEquals("nativeIapWithBraviTorStatus(-10)", Game.heard().get(2));
    }

    @Test
    public void unpaidOrderIsNotDelivered() throws Exception {
        servers = new Servers();
        AlertDialog dialog = pay(openOrder(), false);

        assertTrue(message(dialog), message(dialog).endsWith("[0]用户放弃支付【未发货】"));
        // When unpaid, the game hears nothing beyond the startup call.
        assertEquals("[nativeMoInPay(false)]", Game.heard().toString());
    }

    @Test
    public void noOrderServerTellsToRetry() {
        AlertDialog dialog = pay(openOrder(), false);

        // Without Servers the order endpoint can't be reached, and the player is told to retry.
        assertEquals("接口出错，请稍后重试！", message(dialog));
    }

    @Test
    public void wrongOrderDataIsRefused() {
        fxsj game = Robolectric.buildActivity(fxsj.class).setup().get();
        for (String json : new String[] {
                "{\"subject\":\"\",\"money\":6.0,\"gold\":600,\"diamond\":0}",
                "{\"subject\":\"金币600\",\"money\":0.001,\"gold\":600,\"diamond\":0}"}) {
            // Cleared on each turn so the latest toast is this JSON's.
            ShadowToast.reset();
            bravitor.payItemWithTx(json);
            Game.idle();
            assertEquals(json, "支付数据不正确！", ShadowToast.getTextOfLatestToast());
        }
        // Neither bad order starts a screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void wapOrderRefusesThePluginPay() {
        // The screen is built straight from a hand-made intent, without the game.
        Intent order = new Intent().putExtra("type", 2).putExtra("money", 600).putExtra("subject", "金币600");
        PaymentSelect screen = Robolectric.buildActivity(PaymentSelect.class, order).setup().get();

        click(screen, "快捷版（插件）支付 113");

        assertEquals("wap支付不支持插件版（快捷版）", ShadowToast.getTextOfLatestToast());
        // Refusing the plugin pay also finishes the screen.
        assertTrue(screen.isFinishing());
    }
}

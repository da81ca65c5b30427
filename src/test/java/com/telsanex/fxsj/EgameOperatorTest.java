/*
 * Checks that egame_2 refuses pay for some subscriber ids and lets it through for another, all on
 * one activity and one run of the pay module.
 */
package com.telsanex.fxsj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePayActivity;

import com.telsanex.common.egame_2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// EgamePay checks the operator once, until it passes: a class of its own for a fresh EgamePay
@RunWith(RobolectricTestRunner.class)
public class EgameOperatorTest {
    @Test
    public void onlyTelecomImsisMayPay() throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        fxsj game = Robolectric.buildActivity(fxsj.class).setup().get();

        // A null id and two IMSIs are tried in turn. Index 0 of the game's log is the startup
        // call, so the two refused attempts end at indexes 3 and 6 with result 803. The third
        // attempt's first call, nativeEGameSetPayState(true), lands at 7.
        for (String imsi : new String[] {null, "460010000000001", "460110000000001"}) {
            shadowOf(telephony).setSubscriberId(imsi);
            egame_2.payItemWithEGame("player1", "gold600");
            Game.idle();
        }

        List<String> heard = Game.heard();
        assertEquals(List.of("nativeEGamePayResult(803, gold600)", "nativeEGamePayResult(803, gold600)",
                "nativeEGameSetPayState(true)"), List.of(heard.get(3), heard.get(6), heard.get(7)));
        // The first activity started in the whole loop must be EgamePayActivity.
        assertEquals(EgamePayActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}

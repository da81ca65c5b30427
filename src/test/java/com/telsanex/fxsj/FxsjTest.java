/*
 * Checks the entry activity's own wiring: what the game hears at start, the shared handler, device
 * info and opening a URL.
 */
package com.telsanex.fxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telsanex.common.bravitor;
import com.telsanex.common.egame_2;
import com.telsanex.common.mo;
import com.telsanex.common.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxsjTest {
    @Test
    public void startLoadsTheGameAndJoinsTheModules() {
        fxsj activity = Robolectric.buildActivity(fxsj.class).setup().get();

        // Start-up leaves exactly one call in the game's log.
        assertEquals("[nativeMoInPay(false)]", Game.heard().toString());
        // mo and egame_2 get the handler through init and the other two by field, but all must
        // hold the activity's handler.
        for (Object moduleHandler : new Object[] {utility.handler, bravitor.handler, mo.handler, egame_2.handler}) {
            assertSame(activity.handler, moduleHandler);
        }
    }

    @Test
    public void deviceInfoReachesTheGame() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Each telephony value set here must come back in the call checked below.
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setDeviceSoftwareVersion("02");
        shadowOf(telephony).setNetworkCountryIso("cn");
        shadowOf(telephony).setNetworkOperatorName("China Telecom");
        Robolectric.buildActivity(fxsj.class).setup();

        utility.DeviceGetInfo();

        // The check reads index 1 because index 0 is the startup call. The info arrives as
        // label,value pairs joined by commas, in this order.
        assertEquals("nativeSetMachineCode(IMEI,860000000000001,systemversion,02,iso,cn,operator,China Telecom)",
                Game.heard().get(1));
    }

    @Test
    public void openUrlStartsAViewIntent() {
        fxsj activity = Robolectric.buildActivity(fxsj.class).setup().get();

        utility.openURL("http://127.0.0.1/fxsj?page=news");
        // The looper is idled before looking, so a start posted through the handler is caught too.
        Game.idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/fxsj?page=news", started.getDataString());
    }
}

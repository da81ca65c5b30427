/*
 * Stand-in for the phone and the game: starts fxsj on a phone with telephony
 * values, makes the game's first call, utility.DeviceGetInfo(), and prints
 * what the game library heard. Run it with: mvn -q test -Dtest=Launcher
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telsanex.common.utility;
import com.telsanex.fxsj.fxsj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setDeviceSoftwareVersion("01");
        shadowOf(telephony).setNetworkCountryIso("cn");
        shadowOf(telephony).setNetworkOperatorName("China Telecom");

        Robolectric.buildActivity(fxsj.class).setup();
        utility.DeviceGetInfo();

        System.out.println("The game library heard:");
        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("game")) {
            System.out.println("  " + call.msg);
        }
    }
}

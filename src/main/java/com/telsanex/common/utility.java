/*
 * Gathers device telephony details into one string for native code and opens links in a viewer,
 * both through static context, activity and handler fields set from outside. URL requests are
 * posted to the handler and carried out when it passes the message to onHandleMessage.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

public class utility
{

    public static void DeviceGetInfo()
    {
        // Needs ctx to be set before this is called.
        TelephonyManager localTelephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Builds "IMEI,<id>,systemversion,<version>" and adds ",iso,<code>" and ",operator,<name>"
        // only when those values are non-null.
        String machineCode = "IMEI," + localTelephonyManager.getDeviceId();
        machineCode = machineCode + ",systemversion," + localTelephonyManager.getDeviceSoftwareVersion();
        String countryIso = localTelephonyManager.getNetworkCountryIso();
        if (countryIso != null)
            machineCode = machineCode + ",iso," + countryIso;
        String operatorName = localTelephonyManager.getNetworkOperatorName();
        if (operatorName != null)
            machineCode = machineCode + ",operator," + operatorName;
        nativeSetMachineCode(machineCode);
    }

    private static native void nativeSetMachineCode(String machineCode);

    public static final int OPEN_URL = 17;
    public static Handler handler = null;
    public static Context ctx;
    public static Activity activity;

    public static void openURL(String url)
    {
        // Posts message 17 carrying the URL; the handler must be set.
        handler.sendMessage(handler.obtainMessage(OPEN_URL, 1, 1, url));
    }

    public static void onHandleMessage(Message paramMessage)
    {
        switch (paramMessage.what)
        {
            case OPEN_URL:
                // Ends in the default branch, which does nothing more.
                msg_openURL((String)paramMessage.obj);

            default:
                break;
        }
    }


    public static void msg_openURL(String url)
    {
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(url));
        // Starts a view intent with the parsed URL from the stored activity.
        activity.startActivity(localIntent);
    }
}

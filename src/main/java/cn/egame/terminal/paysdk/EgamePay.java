/*
 * Runs one paid-item purchase by carrier SMS billing, with a one-time setup that happens lazily on
 * the first successful call to pay. Setup reads the channel, the fee configuration and the SIM
 * subscriber id, checks the package name and the operator, and picks the fee prefix, access number
 * and sent tag for the chosen pay type. Each later call validates the fee key and device state,
 * encrypts the fee code, opens EgamePayActivity and sends an action broadcast. Results reach the
 * listener kept in a static field, and all state is static and shared by every caller.
 */
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import egame.terminal.feesmslib.jni.SmsProtocol;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EgamePay {
    public static final int SMS_SENT_OK = 100;
    public static final int SMS_SENT_ERR = 101;
    /**
     * Both flags become true together, only after every setup check passes, so a failed setup is
     * tried again on the next call to pay.
     */
    private static  boolean initialized = false;
    private static  boolean configured = false;

    protected static boolean SEND_SMS = false;
    private static FeeConfig feeConfig;
    /**
     * Code from the last failed setup step; pay reports it while configured is still false.
     */
    private static int errorCode = 0;

    protected static String SENT = "com.egame.smspayforegame.sent";

    /**
     * 1 by default, 2 when the manifest gives a non-zero channel, 3 when the channel asset file is
     * read; it selects the prefix, number and sent tag during setup.
     */
    private static int payType = 1;
    private static int channel = 0;

    private static EgamePayListener listener;
    private static String feePrefix = "00";
    protected static String SMS_NUMBER = "11807115";
    protected static Handler mHandler = new SmsSentHandler();
    /**
     * Time in milliseconds of the last accepted pay request, used to reject requests less than one
     * second apart.
     */
    private static long lastPayTime = 0;

    private static String imsi;

    /**
     * The first line of the channel asset is parsed as an integer, for example "12" gives channel
     * 12 and pay type 3. Any failure (no file, empty file, non-number) falls back to the manifest
     * meta-data. If that lookup fails too, channel and payType keep their earlier values.
     */
    private static boolean loadChannel(Context context) {
        try {
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open("egame_channel.txt")));
            channel = Integer.parseInt(localBufferedReader.readLine().trim());
            payType = 3;
            localBufferedReader.close();
        } catch (Exception e) {
            // no channel file: fall back to the manifest meta-data
            try {
                ApplicationInfo localApplicationInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null)) {
                    channel = localApplicationInfo.metaData.getInt("EGAME_CHANNEL", 0);
                    if (channel == 0) {
                        payType = 1;
                    } else {
                        payType = 2;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Always true; pay does not use the result.
        return true;
    }

    /**
     * Reads comma-separated prefix lists from the values attribute of every "ct" element in the
     * asset XML and reports a match if the IMSI starts with any of them. If the XML cannot be
     * opened or parsed, only the three built-in prefixes are checked.
     */
    private static boolean isSupportedOperator(Context context) {
        InputStream configStream = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        boolean flag = false;
        try {
            DocumentBuilder localDocumentBuilder = factory.newDocumentBuilder();
            configStream = context.getResources().getAssets()
                    .open("imisConfig.xml");
            NodeList operatorNodes = localDocumentBuilder.parse(configStream)
                    .getDocumentElement().getElementsByTagName("ct");
            for (int i = 0; i < operatorNodes.getLength(); i++) {
                String[] prefixes = ((Element) operatorNodes.item(i))
                        .getAttribute("values").split(",");
                int count = prefixes.length;
                for (int n = 0; n < count; n++) {
                    String prefix = prefixes[n];
                    if (imsi.startsWith(prefix)) {
                        flag = true;
                        // Leaves only the inner loop; the outer loop keeps running, but flag stays
                        // true.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // config unreadable: fall back to the built-in operator prefixes
            if (imsi.startsWith("46003") || imsi.startsWith("46005")
                    || imsi.startsWith("46011")) {
                flag = true;
            }
        } finally {
            // Closes the asset stream on every path, success or failure.
            try {
                if (configStream != null) {
                    configStream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return flag;
    }

    /**
     * Drops characters from the end one by one and compares the package code of each prefix. For
     * "com.a.b" it tries "com.a.b", "com.a.", "com.a" and "com." and then stops, because "com."
     * ends at the second dot found. Any exception counts as no match.
     */
    private static boolean matchesSignature(String paramString) {
        try {
            int dots = 0;
            // shorten the name from the end, giving up at the second '.'
            for (String name = paramString; name.length() > 0; name = name.substring(0, name.length() - 1)) {
                if (FeeConfigReader.packageCode(name).equals(feeConfig.packageCode))
                    return true;
                if (name.endsWith(".")) {
                    if (dots != 0) {
                        return false;
                    }
                    dots++;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the listener passed to the most recent pay call.
     */
    public static EgamePayListener getListener()
    {
        return listener;
    }

    public static void pay(Context paramContext, String feeKey, EgamePayListener feeListener) {
        if (feeListener == null) {
            // A null listener is the only case that throws; every other failure is reported
            // through the listener.
            throw new RuntimeException(String.valueOf(-201));
        } else {
            // Stored before any check, so getListener returns this listener even when this call
            // fails.
            listener = feeListener;
            if (paramContext == null) {
                feeListener.payFailed(feeKey, -100);
                return;
            }
            // Setup steps run in order and stop at the first failure, each leaving its own
            // errorCode: -101 no fee config, -102 empty package code, -103 package mismatch, -104
            // no IMSI or unsupported operator.
            if (!initialized) {
                loadChannel(paramContext);
                if (paramContext == null) {
                    errorCode = -100;
                } else {
                    feeConfig = FeeConfigReader.read(paramContext);
                    if (feeConfig == null) {
                        errorCode = -101;
                    } else {
                        String packageCode = FeeConfigReader.packageCode(paramContext.getPackageName());
                        if (TextUtils.isEmpty(packageCode)) {
                            errorCode = -102;
                        } else {
                            boolean packageMatches;
                            // Pay type 1 needs an exact package-code match; the channel types also
                            // accept a match on a shortened package name.
                            if (payType == 1) {
                                packageMatches = packageCode.equals(feeConfig.packageCode);
                            } else {
                                packageMatches = matchesSignature(paramContext.getPackageName());
                            }
                            if (!packageMatches) {
                                errorCode = -103;
                            } else {
                                imsi = ""
                                        + ((TelephonyManager) paramContext
                                        .getSystemService(Context.TELEPHONY_SERVICE))
                                        .getSubscriberId();
                                if (TextUtils.isEmpty(imsi)) {
                                    errorCode = -104;
                                } else {
                                    if (!isSupportedOperator(paramContext)) {
                                        errorCode = -104;
                                    } else {
                                        if (payType == 1) {
                                            feePrefix = "00";
                                            SMS_NUMBER = "11807115";
                                            SENT = "com.egame.smspayforegame.sent";
                                        } else if (payType == 2) {
                                            feePrefix = "0A";
                                            SMS_NUMBER = "11807314";
                                            SENT = "com.egame.smspayforchannel.sent";
                                        } else if (payType == 3) {
                                            feePrefix = "0A";
                                            SMS_NUMBER = "11807314";
                                            SENT = "com.egame.smspayforprovince.sent";
                                        }
                                        try {
                                            ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
                                            if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null)) {
                                                // A numeric EGAME_ACCESS_NUMBER in the manifest
                                                // overrides the default number; with no such entry,
                                                // the default parsed from SMS_NUMBER is used.
                                                SMS_NUMBER = "" + localApplicationInfo.metaData.getInt("EGAME_ACCESS_NUMBER", Integer.parseInt(SMS_NUMBER));
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        initialized = true;
                                        configured = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A setup failure is reported here with the stored errorCode, including on later calls
            // that retry setup and fail again.
            if (configured) {

                if (TextUtils.isEmpty(feeKey)) {
                    feeListener.payFailed(feeKey, -105);
                } else {

                    FeePoint localPropInfo = feeConfig.feePoint(feeKey);
                    if (localPropInfo == null) {
                        feeListener.payFailed(feeKey, -202);
                    } else if (payType == 2 && !feeConfig.allowsChannel(channel)) {
                        feeListener.payFailed(feeKey, -203);
                    } else {
                        long price;
                        try {
                            // A price that is not a whole number is reported with the same -202 as
                            // an unknown fee key.
                            price = Long.parseLong(localPropInfo.price);
                        } catch (Exception e) {
                            feeListener.payFailed(feeKey, -202);
                            return;
                        }
                        // Combines price, channel, package name and IMSI into the fee payload; an
                        // empty result fails with -204.
                        String feePro = SmsProtocol.encrypt(price, channel, paramContext.getPackageName(), imsi);
                        if (TextUtils.isEmpty(feePro)) {
                            feeListener.payFailed(feeKey, -204);
                        } else {
                            // With airplane mode on, no message can be sent, so the request is
                            // reported as cancelled instead of failed.
                            boolean airOpen = Settings.System.getInt(
                                    paramContext.getContentResolver(),
                                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
                            if (airOpen) {
                                feeListener.payCancel(feeKey);
                            } else {
                                long now = System.currentTimeMillis();

                                // abs also rejects a request when the clock has moved back less
                                // than one second.
                                if (Math.abs(now - lastPayTime) < 1000) {
                                    feeListener.payFailed(feeKey, -206);
                                } else {
                                    // Only requests that reach this point update the throttle
                                    // time.
                                    lastPayTime = now;
                                    String feeCode = feePrefix + feePro;

                                    // The fee code sent to the confirmation screen is the pay-type
                                    // prefix followed by the encrypted payload, for example "0A" +
                                    // payload for types 2 and 3.
                                    Intent localIntent = new Intent(paramContext, EgamePayActivity.class);
                                    localIntent.putExtra("gamename", feeConfig.gameName);
                                    localIntent.putExtra("toolsalias", feeKey);
                                    localIntent.putExtra("toolsname", localPropInfo.toolsName);
                                    localIntent.putExtra("feeMoney", localPropInfo.feeMoney);
                                    localIntent.putExtra("toolsmoney", localPropInfo.toolsMoney);
                                    localIntent.putExtra("accessnumber", SMS_NUMBER);
                                    localIntent.putExtra("feecode", feeCode);
                                    localIntent.putExtra("confirm", true);
                                    paramContext.startActivity(localIntent);

                                    // The same fee code and item details go out as a broadcast,
                                    // tagged with the sent action string chosen for the pay type.
                                    Intent actionIntent = new Intent("cn.egame.terminal.paysdk.action");
                                    actionIntent.putExtra("actionType", 3);
                                    actionIntent.putExtra("chargeCode", feeCode);
                                    actionIntent.putExtra("fromSdk", SENT);
                                    actionIntent.putExtra("packageName", paramContext.getPackageName());

                                    actionIntent.putExtra("name", feeConfig.gameName);
                                    actionIntent.putExtra("toolsName", localPropInfo.toolsName);
                                    actionIntent.putExtra("toolsMoney", localPropInfo.toolsMoney);
                                    actionIntent.putExtra("channel", channel);
                                    paramContext.sendBroadcast(actionIntent);
                                }
                            }
                        }
                    }
                }
            } else {
                feeListener.payFailed(feeKey, errorCode);

            }
        }
    }
}

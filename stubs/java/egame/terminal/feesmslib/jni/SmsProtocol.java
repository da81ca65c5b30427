/*
 * Stand-in for eGame's native fee-code library: the fee code is a hash of
 * the price, channel, package name and IMSI, in hex.
 */
package egame.terminal.feesmslib.jni;

public class SmsProtocol {
    public static String encrypt(long price, int channel, String packageName, String imsi) {
        return String.format("%08X", (price + "|" + channel + "|" + packageName + "|" + imsi).hashCode());
    }
}

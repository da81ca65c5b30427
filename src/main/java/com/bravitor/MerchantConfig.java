/*
 * Compile-time constants for the bravitor pay flow: ids, key strings, the merchant's display name,
 * notify and order endpoints, SDK mode and screen type; since Java inlines them, a change needs
 * every user rebuilt.
 */
package com.bravitor;

// The game's TxPay merchant settings; the order server listens on this machine
public class MerchantConfig {
    public static final String APP_ID = "fxsj";
    public static final String MCH_ID = "10001";
    public static final String MCH_KEY = "fxsj-mch-key";
    public static final String APP_KEY = "fxsj-app-key";
    public static final String TXIPAY_KEY = "fxsj-txipay-key";
    public static final String MCH_NAME_ZH_CN = "太空激战";
    public static final String NOTIFY_URL = "http://127.0.0.1:18089/txpay/notify";
    public static final String ORDER_URL = "http://127.0.0.1:18089/txpay/order";
    public static final int TXIPAY_MODE = 0;	// 0测试环境,1正式环境
    public static final int SCR_TYPE = 0;
}

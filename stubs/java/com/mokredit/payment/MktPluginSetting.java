/* Stand-in for the mo9 SDK's pay settings: the signed gateway URL that MktPayment opens. */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
    final String url;

    public MktPluginSetting(String url) {
        this.url = url;
    }
}

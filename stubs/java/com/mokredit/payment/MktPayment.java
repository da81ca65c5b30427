/*
 * Stand-in for the mo9 SDK's pay screen: no payment can be made through it,
 * so it answers unpaid (a result other than 10) and finishes.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

public class MktPayment extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

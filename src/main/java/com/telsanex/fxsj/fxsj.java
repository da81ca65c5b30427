/*
 * Entry activity that joins the native game to its pay and utility modules. Loading the class
 * loads the game library. onCreate gives utility, bravitor, mo and egame_2 this activity and one
 * main-looper handler. That handler passes every message to all four modules in turn, so each must
 * ignore what isn't its own. Activity results go only to mo.
 */
package com.telsanex.fxsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsanex.common.bravitor;
import com.telsanex.common.egame_2;
import com.telsanex.common.mo;
import com.telsanex.common.utility;

public class fxsj extends Activity
{
    static
    {
        System.loadLibrary("game");
    }

    // mo9 settings of the game; its validation server listens on this machine
    private static final String MO_PAY_TO_EMAIL = "pay@telsanex.com";
    private static final String MO_APP_ID = "fxsj";
    private static final String MO_NOTIFY_URL = "http://127.0.0.1:18089/mo9/notify";
    private static final String MO_KEY = "fxsj-mo9-key";
    private static final String MO_SERVER_VALID_URL = "http://127.0.0.1:18089/mo9/valid?invoice=";

    /**
     * One shared instance: FxsjTest checks that all four modules hold this same handler.
     */
    public Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            utility.onHandleMessage(msg);
            bravitor.onHandleMessage(msg);
            mo.onHandleMessage(msg);
            egame_2.onHandleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        utility.ctx = this;
        utility.activity = this;
        utility.handler = handler;
        bravitor.ctx = this;
        bravitor.handler = handler;
        mo.init(this, this, handler, MO_PAY_TO_EMAIL, MO_APP_ID, MO_NOTIFY_URL, MO_KEY, MO_SERVER_VALID_URL);
        egame_2.init(this, this, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // mo's pay screen answers through here, under the request code mo.MO_RC_REQUEST that
        // MoPayTest checks.
        mo.onActivityResult(requestCode, resultCode, data);
    }
}

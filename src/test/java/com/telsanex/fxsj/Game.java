package com.telsanex.fxsj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

// what the game library heard: its stand-in logs each call under the tag "game"
final class Game {
    /**
     * A new list on each call, in logged order.
     */
    static List<String> heard() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until a log of the tag starts with the text, five seconds at most
    static void await(String tag, String text) throws InterruptedException {
        // 100 polls of 50 ms give the five seconds. The looper runs between polls, so results
        // posted from other threads get handled.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(text)) {
                    return;
                }
            }
            Thread.sleep(50);
            idle();
        }
        // Lists the logs seen, to show what came instead.
        fail("no " + tag + " log " + text + " in " + ShadowLog.getLogsForTag(tag));
    }
}

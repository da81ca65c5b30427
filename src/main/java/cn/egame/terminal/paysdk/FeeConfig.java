/*
 * Holds a game's parsed fee config: fee points by key and the allowed channel numbers; an unknown
 * key gives null and an unknown channel gives false.
 */
package cn.egame.terminal.paysdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// the game's fee config
class FeeConfig {
    String packageCode;
    String gameName;
    final Map<String, FeePoint> feePoints = new HashMap<String, FeePoint>();
    final Set<Integer> channels = new HashSet<Integer>();

    FeePoint feePoint(String feeKey) {
        return feePoints.get(feeKey);
    }

    boolean allowsChannel(int channel) {
        return channels.contains(channel);
    }
}

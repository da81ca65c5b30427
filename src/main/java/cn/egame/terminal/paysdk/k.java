package cn.egame.terminal.paysdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// the game's fee config
class k {
    String a;   // package code
    String b;   // game name
    final Map<String, l> feePoints = new HashMap<String, l>();
    final Set<Integer> channels = new HashSet<Integer>();

    l a(String feeKey) {
        return feePoints.get(feeKey);
    }

    boolean a(int channel) {
        return channels.contains(channel);
    }
}

package cn.egame.terminal.paysdk;

// one fee point of the game's fee config
class FeePoint {
    /**
     * Each field is "" when its attribute is missing from the fee node.
     */
    String toolsMoney;   // as shown
    String feeMoney;     // as shown
    String price;        // digits only
    String toolsName;
}

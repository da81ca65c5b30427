package cn.egame.terminal.paysdk;

// one fee point of the game's fee config
class l {
    String a;   // tools money, as shown
    String b;   // fee money, as shown
    String c;   // price, digits only
    String d;   // tools name
}

/*
 * Callbacks through which each item's pay outcome reaches the game.
 */
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
    void paySuccess(String toolsAlias);

    void payFailed(String toolsAlias, int failReason);

    void payCancel(String toolsAlias);
}

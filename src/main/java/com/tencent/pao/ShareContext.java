/*
 * Enumerates share and invite message kinds, each carrying a fixed integer type code equal to its
 * declaration position, 0 to 8.
 */
package com.tencent.pao;

public enum ShareContext {

    MSG_INVITE(0),
    MSG_SHARE_FRIEND_HIGH_SCORE(1),
    MSG_SHARE_FRIEND_BEST_SCORE(2),
    MSG_FRIEND_EXCEED(3),
    MSG_SHARE_FRIEND_CROWN(4),
    MSG_SHARE_DIALY_REPORT(5),
    MSG_SHARE_PVP_REPORT(6),
    MSG_SHARE_PointDraw_REPORT(7),
    MSG_SHARE_GIFTFETCH_REPORT(8);


    private final int type;

    private ShareContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }


}

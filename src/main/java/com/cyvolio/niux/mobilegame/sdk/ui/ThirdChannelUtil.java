/*
 * Reports the current distribution channel by comparing the flag from NiuxMobileGame: one check
 * matches "wdj" exactly, the other treats any flag but "XL", null included, as third-party.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;

public class ThirdChannelUtil {
    public static boolean isWdjChannel() {
        // 是否为豌豆荚渠道
        String channelFlag = NiuxMobileGame.getInstance().getThirdChannelFlag();
        return "wdj".equals(channelFlag);
    }

    public static boolean isThirdChannel() {
        // 默认渠道"XL"之外的都是第三方渠道
        return !"XL".equals(NiuxMobileGame.getInstance().getThirdChannelFlag());
    }
}

// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreModImpl;

import java.io.File;

/**
 * The core's lists. The gateway list is read from its file on first use after each die().
 */
public class ManagerList {
    private static CoreList gatewayList;

    public static synchronized CoreList getGatewayList(CoreModImpl core) {
        if (gatewayList == null) {
            gatewayList = new CoreList(new File(core.getFilesPath(), "gateways.json"));
        }
        return gatewayList;
    }

    public static synchronized void die() {
        gatewayList = null;
    }
}

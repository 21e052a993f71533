// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur;

/**
 * Hears a query's state: type 5 with value 1 running, 2 failed, 3 completed.
 */
public interface Notifiable {
    void onNotification(int type, int core, int identifier, int value);
}

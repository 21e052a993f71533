// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur;

import com.zalmetix.decatur.exceptions.CoreMissingException;

/**
 * One core: made by init, ended by die. Its CoreMod does the work.
 */
public class CoreModImpl implements CoreInterfaceable {

    /**
     * Runs the core's notifications on the thread of the one who started it.
     */
    public interface Handler {
        void post(Runnable runnable);
    }

    private volatile CoreMod coreMod;
    private int userId;
    private String filesPath;

    public void init(int userId, String filesPath, String logPath, Handler handler,
                     CoreMod.SignalHandler signalHandler, Object options, String settings) {
        this.userId = userId;
        this.filesPath = filesPath;
        coreMod = new CoreMod(this, handler);
    }

    public boolean isCoreInititialised() {
        return coreMod != null;
    }

    public void die() {
        final CoreMod dying = coreMod;
        coreMod = null;
        if (dying != null) {
            dying.die();
        }
    }

    @Override
    public CoreMod getCoreMod() throws CoreMissingException {
        final CoreMod current = coreMod;
        if (current == null) {
            throw new CoreMissingException();
        }
        return current;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    /**
     * Where the core keeps its files, such as the gateway list.
     */
    public String getFilesPath() {
        return filesPath;
    }
}

// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.CoreMod;
import com.zalmetix.decatur.exceptions.CoreMissingException;

/**
 * An object of the core, known by its token (-1: none).
 */
public abstract class CoreInterfaceObject {
    private final CoreInterfaceable core;
    protected int mToken = -1;

    public CoreInterfaceObject(CoreInterfaceable core) {
        this.core = core;
    }

    public int getToken() {
        return mToken;
    }

    public CoreMod getCoreMod() throws CoreMissingException {
        return core.getCoreMod();
    }

    public int getUserId() {
        return core.getUserId();
    }

    public void destroy() {
    }
}

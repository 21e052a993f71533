// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur;

import com.zalmetix.decatur.exceptions.CoreMissingException;

public interface CoreInterfaceable {
    CoreMod getCoreMod() throws CoreMissingException;

    int getUserId();
}

// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A search of the core. Its listeners hear it start and finish, on the core's Handler; a search
 * that fails finishes too.
 */
public class Search extends CoreInterfaceObject implements Notifiable {

    public interface SearchStateListenable {
        void onSearchStart();

        void onSearchFinished();
    }

    private final List<SearchStateListenable> listeners = new CopyOnWriteArrayList<SearchStateListenable>();

    public Search(CoreModImpl core) {
        super(core);
    }

    public void addSearchStateListener(SearchStateListenable listener) {
        listeners.add(listener);
    }

    public int createSearch(String json, int transport) throws CoreMissingException {
        return getCoreMod().createSearch(json, transport, this);
    }

    @Override
    public void onNotification(int type, int core, int identifier, int value) {
        for (SearchStateListenable listener : listeners) {
            if (value == 1) {
                listener.onSearchStart();
            } else {
                listener.onSearchFinished();
            }
        }
    }
}

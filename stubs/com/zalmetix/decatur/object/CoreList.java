// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the core's objects, each a JSON object with its "Token", kept in a file.
 */
public class CoreList {

    public interface ListListenable {
        void listItemUpdated(int index, int token);

        void listItemAdded(int index, int token);

        void listItemRemoved(int index, int token);

        void listItemCleared(int index, int token);
    }

    private final File file;
    private final List<JSONObject> items = new ArrayList<JSONObject>();
    private final List<ListListenable> listeners = new CopyOnWriteArrayList<ListListenable>();
    private int nextToken = 1;

    CoreList(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                final JSONArray saved = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < saved.length(); i++) {
                    items.add(saved.getJSONObject(i));
                    nextToken = Math.max(nextToken, saved.getJSONObject(i).getInt("Token") + 1);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(e);
        }
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized int getTokenAtIndex(int index) {
        return items.get(index).optInt("Token", -1);
    }

    public void addListener(ListListenable listener) {
        listeners.add(listener);
    }

    public void removeListener(ListListenable listener) {
        listeners.remove(listener);
    }

    synchronized JSONObject get(int token) {
        for (JSONObject item : items) {
            if (item.optInt("Token") == token) {
                return item;
            }
        }
        return null;
    }

    int add(JSONObject item) throws JSONException {
        final int index;
        final int token;
        synchronized (this) {
            token = nextToken++;
            item.put("Token", token);
            items.add(item);
            index = items.size() - 1;
            save();
        }
        for (ListListenable listener : listeners) {
            listener.listItemAdded(index, token);
        }
        return token;
    }

    void update(int token, JSONObject values) throws JSONException {
        final int index;
        synchronized (this) {
            index = indexOf(token);
            values.put("Token", token);
            items.set(index, values);
            save();
        }
        for (ListListenable listener : listeners) {
            listener.listItemUpdated(index, token);
        }
    }

    void remove(int token) {
        final int index;
        synchronized (this) {
            index = indexOf(token);
            items.remove(index);
            save();
        }
        for (ListListenable listener : listeners) {
            listener.listItemRemoved(index, token);
        }
    }

    private int indexOf(int token) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).optInt("Token") == token) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("No item with token " + token);
    }

    private void save() {
        try {
            Files.write(file.toPath(), new JSONArray(items).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(e);
        }
    }
}

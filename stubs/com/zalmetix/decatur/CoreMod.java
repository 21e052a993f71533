// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Server;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import gateway.GatewayStandIn;

/**
 * The core's queries and searches. Each asks the gateway named by its json "Node" on the core's
 * worker thread, keeps the answer as rows of tagged values, and notifies through the core's
 * Handler: running (1) then completed (3), or failed (2) when the gateway can't be reached or
 * refuses.
 */
public class CoreMod {

    public interface SignalHandler {
        void onSignal(int signal, String message);
    }

    /** Query type of a search; messaging queries are 0 broadcast, 1 list, 4 counters, 5 validate. */
    private static final int SEARCH = -1;
    /** The tag under which a search result keeps its JSON text. */
    private static final int JSON_TEXT = 0;

    private static class Query {
        final int type;
        final String json;
        final Notifiable notifiable;
        volatile List<Map<Integer, Object>> rows = Collections.emptyList();

        Query(int type, String json, Notifiable notifiable) {
            this.type = type;
            this.json = json;
            this.notifiable = notifiable;
        }
    }

    private final CoreModImpl core;
    private final CoreModImpl.Handler handler;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<Integer, Query> queries = new ConcurrentHashMap<Integer, Query>();
    private final AtomicInteger nextHandle = new AtomicInteger(1);

    CoreMod(CoreModImpl core, CoreModImpl.Handler handler) {
        this.core = core;
        this.handler = handler;
    }

    void die() {
        worker.shutdownNow();
        queries.clear();
    }

    public String generateUuid(boolean braced) {
        final String uuid = UUID.randomUUID().toString();
        return braced ? "{" + uuid + "}" : uuid;
    }

    public int createMessagingQuery(int userId, int type, String json, Notifiable notifiable) {
        final int handle = nextHandle.getAndIncrement();
        queries.put(handle, new Query(type, json, notifiable));
        return handle;
    }

    public void execMessagingQuery(final int handle) {
        final Query query = queries.get(handle);
        if (query == null || worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    query.rows = ask(query);
                    post(query, handle, 1);
                    post(query, handle, 3);
                } catch (Exception e) {
                    Log.w("CoreMod", "Query " + handle + " failed: " + e);
                    post(query, handle, 2);
                }
            }
        });
    }

    public void closeMessagingQuery(int handle) {
        queries.remove(handle);
    }

    public int getTaggedInt(int handle, int tag, int defaultValue) {
        return getTaggedIntAt(handle, 0, tag, defaultValue);
    }

    public int getIndexedCount(int handle) {
        final Query query = queries.get(handle);
        return query == null ? 0 : query.rows.size();
    }

    public String getTaggedStringAt(int handle, int index, int tag, String defaultValue) {
        final Object value = tagged(handle, index, tag);
        return value == null ? defaultValue : value.toString();
    }

    public int getTaggedIntAt(int handle, int index, int tag, int defaultValue) {
        final Object value = tagged(handle, index, tag);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * Called by Search.createSearch; the search hears its state as a Notifiable.
     */
    public int createSearch(String json, int transport, Notifiable notifiable) {
        return createMessagingQuery(core.getUserId(), SEARCH, json, notifiable);
    }

    public void find(int handle, int maxResults) {
        execMessagingQuery(handle);
    }

    /**
     * Makes each result from its JSON text through cls's static createFromJson(String).
     */
    public Object[] enumFind(int handle, int start, int count, String filter, Class<?> cls) {
        final int total = getIndexedCount(handle);
        final int end = count < 0 ? total : Math.min(total, start + count);
        final Object[] found = (Object[]) Array.newInstance(cls, Math.max(0, end - start));
        try {
            final Method create = cls.getMethod("createFromJson", String.class);
            for (int i = start; i < end; i++) {
                found[i - start] = create.invoke(null, getTaggedStringAt(handle, i, JSON_TEXT, "{}"));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " has no createFromJson(String)", e);
        }
        return found;
    }

    public void closeFind(int handle) {
        closeMessagingQuery(handle);
    }

    private Object tagged(int handle, int index, int tag) {
        final Query query = queries.get(handle);
        if (query == null || index < 0 || index >= query.rows.size()) {
            return null;
        }
        return query.rows.get(index).get(tag);
    }

    private void post(final Query query, final int handle, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                query.notifiable.onNotification(5, core.getUserId(), handle, value);
            }
        });
    }

    private static Map<Integer, Object> row(Object... tagsAndValues) {
        final Map<Integer, Object> row = new HashMap<Integer, Object>();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            row.put((Integer) tagsAndValues[i], tagsAndValues[i + 1]);
        }
        return row;
    }

    private List<Map<Integer, Object>> ask(Query query) throws Exception {
        final JSONObject json = new JSONObject(query.json);
        final Server gateway = new Server(core, json.getInt("Node"));
        final List<String> request = new ArrayList<String>(Arrays.asList("", gateway.getKey(),
                gateway.getOperator(), gateway.getPassword()));
        switch (query.type) {
            case 0:
                request.set(0, "broadcast");
                request.addAll(Arrays.asList(json.getString("UniqueID"), json.getString("Department"),
                        json.getString("Caption"), json.getString("Text"), String.valueOf(json.getInt("Flags"))));
                break;
            case 1:
                request.set(0, "list");
                break;
            case 4:
                request.set(0, "counters");
                request.addAll(Arrays.asList(json.getString("UniqueId"), json.optString("Department", "")));
                break;
            case 5:
                request.set(0, "validate");
                break;
            case SEARCH:
                request.set(0, "departments");
                break;
            default:
                throw new IllegalArgumentException("Unknown query type " + query.type);
        }
        final List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
        for (List<String> record : GatewayStandIn.ask(gateway.getAddress(), request.toArray(new String[0]))) {
            if (query.type == 1) {
                rows.add(row(44, record.get(0), 45, record.get(1), 47, Integer.valueOf(record.get(2)),
                        194, Integer.valueOf(record.get(3)), 193, Integer.valueOf(record.get(4))));
            } else if (query.type == 4) {
                rows.add(row(194, Integer.valueOf(record.get(0)), 193, Integer.valueOf(record.get(1))));
            } else if (query.type == 5) {
                rows.add(row(61, Integer.valueOf(record.get(0))));
            } else if (query.type == SEARCH) {
                rows.add(row(JSON_TEXT, new JSONObject().put("Name", record.get(0)).toString()));
            }
        }
        return rows;
    }
}

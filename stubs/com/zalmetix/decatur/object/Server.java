// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway of the core's gateway list, known by its token.
 */
public class Server extends CoreInterfaceObject {
    private final CoreModImpl core;

    public Server(CoreModImpl core, int token) {
        super(core);
        this.core = core;
        mToken = token;
    }

    /**
     * Adds a gateway to the list.
     */
    public Server(CoreModImpl core, String name, String address, String key, String operator, String password) throws CoreMissingException {
        this(core, -1);
        try {
            mToken = gateways().add(values(name, address, key, operator, password));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void updateValues(String name, String address, String key, String operator, String password) throws CoreMissingException {
        try {
            gateways().update(mToken, values(name, address, key, operator, password));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void remove() {
        try {
            gateways().remove(mToken);
        } catch (CoreMissingException e) {
            Log.e(e);
        }
    }

    public String getName() throws CoreMissingException {
        return value("Name");
    }

    public String getAddress() throws CoreMissingException {
        return value("Address");
    }

    public String getKey() throws CoreMissingException {
        return value("Key");
    }

    public String getOperator() throws CoreMissingException {
        return value("Operator");
    }

    public String getPassword() throws CoreMissingException {
        return value("Password");
    }

    private CoreList gateways() throws CoreMissingException {
        getCoreMod();
        return ManagerList.getGatewayList(core);
    }

    private String value(String field) throws CoreMissingException {
        final JSONObject item = gateways().get(mToken);
        return item == null ? "" : item.optString(field);
    }

    private static JSONObject values(String name, String address, String key, String operator, String password) {
        final Map<String, String> values = new HashMap<String, String>();
        values.put("Name", name);
        values.put("Address", address);
        values.put("Key", key);
        values.put("Operator", operator);
        values.put("Password", password);
        return new JSONObject(values);
    }
}

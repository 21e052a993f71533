package com.zalmetix.decatur.objects;

/**
 * This class is used to populate json search results, rather than an object
 */

public class FauxJsonObject {

    private String mJson = "";

    private FauxJsonObject() {
    }

    /**
     * The given text is returned unchanged by toString, so callers parse it as JSON.
     */
    static public Object createFromJson(String json) {
        FauxJsonObject object = new FauxJsonObject();
        object.mJson = json;
        return object;
    }

    @Override
    public String toString() {
        return mJson;
    }
}

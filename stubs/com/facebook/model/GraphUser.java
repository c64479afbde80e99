// Stand-in for the Facebook SDK 3.x: a Facebook user's profile (built by tests).
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String name) {
        properties.put("id", id);
        properties.put("name", name);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    /** Any profile field, e.g. "email"; null when absent. */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}

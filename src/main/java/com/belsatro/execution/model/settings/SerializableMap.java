/*
 * A String-keyed HashMap; the second constructor copies the entries of another map at
 * construction.
 */
package com.belsatro.execution.model.settings;

import java.util.HashMap;
import java.util.Map;

public class SerializableMap extends HashMap<String, Object> {

    public SerializableMap() {
    }

    public SerializableMap(Map<String, ?> map) {
        super(map);
    }
}

package com.evsafen.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy of a database node's map, handed to callers of JieFirebase.
 */
public class JieMap extends HashMap<String, Object> {

    public JieMap(Map map) {
        super(map);
    }
}

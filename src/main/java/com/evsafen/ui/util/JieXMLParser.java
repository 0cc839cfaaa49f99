package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A lenient XML reader for feeds whose spaces have been stripped. Every element with a matching
 * close tag, at any depth, maps its name to its inner XML; a name found more than once maps to an
 * ArrayList of them in document order. Tags without a close tag (declarations, a root tag whose
 * attributes fused into its name) are passed through.
 */
public class JieXMLParser {

    public static HashMap<String, Object> parse(String xml) {
        HashMap<String, Object> model = new HashMap<>();
        collect(xml, model);
        return model;
    }

    @SuppressWarnings("unchecked")
    private static void collect(String xml, HashMap<String, Object> model) {
        int index = 0;
        while ((index = xml.indexOf('<', index)) >= 0) {
            int close = xml.indexOf('>', index);
            if (close < 0) return;
            String name = xml.substring(index + 1, close);
            if (name.startsWith("/") || name.startsWith("?") || name.startsWith("!") || name.endsWith("/")) {
                index = close + 1;
                continue;
            }
            int end = findClose(xml, name, close + 1);
            if (end < 0) {
                index = close + 1;
                continue;
            }
            String inner = xml.substring(close + 1, end);
            Object old = model.get(name);
            if (old == null) {
                model.put(name, inner);
            } else if (old instanceof ArrayList) {
                ((ArrayList<String>) old).add(inner);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add((String) old);
                list.add(inner);
                model.put(name, list);
            }
            collect(inner, model);
            index = end + name.length() + 3;
        }
    }

    /**
     * Position of the close tag that matches an open tag of this name, counting nested ones.
     */
    private static int findClose(String xml, String name, int from) {
        int depth = 1;
        String open = "<" + name + ">";
        String close = "</" + name + ">";
        int index = from;
        while (true) {
            int nextClose = xml.indexOf(close, index);
            if (nextClose < 0) return -1;
            int nextOpen = xml.indexOf(open, index);
            if (nextOpen >= 0 && nextOpen < nextClose) {
                depth++;
                index = nextOpen + open.length();
            } else if (--depth == 0) {
                return nextClose;
            } else {
                index = nextClose + close.length();
            }
        }
    }
}

// Stand-in for the host's JSON helper.
package com.kms.katalon.core.util.internal;

import com.google.gson.GsonBuilder;

public class JsonUtil {
    public static String toJson(Object object, boolean prettyPrint) {
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
        return (prettyPrint ? builder.setPrettyPrinting() : builder).create().toJson(object);
    }
}

// Stand-in for the host's registry of plugin test listeners.
package com.kms.katalon.custom.improvement.factory;

import java.util.Collection;
import java.util.List;

public class NewPluginTestListenerFactory {
    public static NewPluginTestListenerFactory getInstance() { return new NewPluginTestListenerFactory(); }

    public Collection<String> getListeners() { return List.of(); }
}

// Stand-in for the webdp platform: gives a module's load-with-delete handlers.
package hu.pridatra.webdp.api.configuration.transfer;

import hu.pridatra.webdp.util.Pair;

import java.util.Set;

public interface ConfigLoadWithDeleteFactory {

    Set<Pair<Class<?>, ConfigLoadWithDelete>> getConfigLoadWithDeleteInstances();
}

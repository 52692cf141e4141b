// Stand-in for the webdp platform: the load-with-delete handler of one entity class.
package hu.pridatra.webdp.ejb.configuration.transfer;

import hu.pridatra.webdp.api.configuration.transfer.ConfigLoadWithDelete;

public class SimpleConfigLoadWithDelete implements ConfigLoadWithDelete {

    private final Class<?> entityClass;

    public SimpleConfigLoadWithDelete(Class<?> entityClass) {
        this.entityClass = entityClass;
    }
}

// Stand-in for the webdp platform: an entity with dynamic fields besides its own.
package hu.pridatra.webdp.model.common;

import java.util.Map;

public interface DynamicItemHolder<ID> extends BusinessEntityHolder<ID> {

    Map<String, ?> getDynamicFieldMap();
}

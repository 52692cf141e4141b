// Stand-in for the webdp platform: walks a module's configuration entities for a transfer or a rule search.
package hu.pridatra.webdp.ejb.configuration.transfer.walker;

import hu.pridatra.webdp.api.repository.Repository;
import hu.pridatra.webdp.ejb.configuration.transfer.CallType;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

public abstract class EntityRelationWalker<T> {

    private final Repository repository;

    private final CallType callType;

    public EntityRelationWalker() {
        this(null);
    }

    public EntityRelationWalker(Repository repository) {
        this(repository, CallType.CONFIGURATION_TRANSFER);
    }

    public EntityRelationWalker(Repository repository, CallType callType) {
        this.repository = repository;
        this.callType = callType;
    }

    public boolean isRuleSearch() {
        return callType == CallType.RULE_SEARCH;
    }

    /** The entities related to the entity; for null, the module's root entities and theirs. */
    public abstract Collection<T> getRelatedEntities(T entity);

    public abstract String getModule();

    protected abstract Set<Class<?>> searchForModifiedEntity(Date modificationTime, Long configVersionRevNumber) throws EntityModifiedException;

    /** The host's entry: whether an entity of the module was saved after the time. */
    public boolean isModifiedSince(Date modificationTime, Long configVersionRevNumber) {
        try {
            searchForModifiedEntity(modificationTime, configVersionRevNumber);
            return false;
        } catch (EntityModifiedException e) {
            return true;
        }
    }

    public static class EntityModifiedException extends Exception {

        public EntityModifiedException(String message) {
            super(message);
        }
    }
}

// Stand-in for the webdp platform: looks for configuration entities saved after a time.
package hu.pridatra.webdp.ejb.configuration.transfer.walker;

import hu.pridatra.webdp.ejb.core.CrudManager;
import hu.pridatra.webdp.util.EJBHelper;

import java.util.Date;

public final class ConfigModifiedSearchHelper {

    private ConfigModifiedSearchHelper() {
    }

    /** Throws EntityModifiedException when an entity of the class was saved after the time. */
    public static void moduleSpecificEntityModified(Class<?> entityClass, Date modificationTime, Long configVersionRevNumber)
            throws EntityRelationWalker.EntityModifiedException {
        Long count = (Long) EJBHelper.getInstance().getEjb(CrudManager.class).runJPQLQuery(
                "select count(e) from " + entityClass.getName() + " e where e.modificationDate > ?", new Object[] { modificationTime }).get(0);
        if (count > 0) {
            throw new EntityRelationWalker.EntityModifiedException(entityClass.getSimpleName() + " modified after " + modificationTime);
        }
    }
}

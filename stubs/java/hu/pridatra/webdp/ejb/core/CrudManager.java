// Stand-in for the webdp platform: plain reads and writes of entities.
package hu.pridatra.webdp.ejb.core;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class CrudManager extends AbstractManager {

    public <T> List<T> findAll(Class<T> entityClass) {
        return runJPQLQuery("select e from " + entityClass.getName() + " e", entityClass, new Object[0]);
    }

    /** The host's entry to store an entity with an id of its own, such as a descriptor or a user. */
    public <T> T persist(T entity) {
        return inTransaction(entityManager -> entityManager.merge(entity));
    }
}

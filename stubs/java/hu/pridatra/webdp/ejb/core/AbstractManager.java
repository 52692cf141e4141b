// Stand-in for the webdp platform: the base of the managers, JPA on an in-memory H2 database with Hibernate.
// Each call runs in its own entity manager and transaction, as the container gives each call its own.
package hu.pridatra.webdp.ejb.core;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.common.AuditedEntity;
import hu.pridatra.webdp.util.ScannerUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.hibernate.cfg.AvailableSettings;

public abstract class AbstractManager {

    private static EntityManagerFactory entityManagerFactory;

    /** The persistence unit of META-INF/persistence.xml, with every @Entity class on the class path. */
    private static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (entityManagerFactory == null) {
            entityManagerFactory = Persistence.createEntityManagerFactory("webdp", Map.of(AvailableSettings.LOADED_CLASSES,
                    ScannerUtils.getClassesWithAnnotation(Entity.class, AbstractManager.class.getClassLoader())));
        }
        return entityManagerFactory;
    }

    protected <R> R inTransaction(Function<EntityManager, R> work) {
        EntityManager entityManager = getEntityManagerFactory().createEntityManager();
        try {
            entityManager.getTransaction().begin();
            R result = work.apply(entityManager);
            entityManager.getTransaction().commit();
            return result;
        } finally {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            entityManager.close();
        }
    }

    /** Persists a new entity (with a generated id) or merges an existing one, and returns the saved entity. */
    public <T extends AuditedEntity> T save(T entity, MethodExecutionContext executionContext) {
        entity.setModificationDate(new Date());
        return inTransaction(entityManager -> {
            if (entity.getId() == null) {
                entity.generateId();
                entityManager.persist(entity);
                return entity;
            }
            return entityManager.merge(entity);
        });
    }

    public void delete(AuditedEntity entity, MethodExecutionContext executionContext) {
        delete(List.of(entity), executionContext);
    }

    public void delete(Collection<? extends AuditedEntity> entities, MethodExecutionContext executionContext) {
        inTransaction(entityManager -> {
            for (AuditedEntity entity : entities) {
                Object managed = entityManager.find(entity.getClass(), entity.getId());
                if (managed != null) {
                    entityManager.remove(managed);
                }
            }
            return null;
        });
    }

    public <T> T find(Class<T> entityClass, Object id) {
        return inTransaction(entityManager -> entityManager.find(entityClass, id));
    }

    /** Runs a query whose parameters are bare '?' placeholders, bound in order. */
    @SuppressWarnings("rawtypes")
    public List runJPQLQuery(String jpql, Object[] parameters) {
        return inTransaction(entityManager -> bind(entityManager.createQuery(numberPlaceholders(jpql)), parameters).getResultList());
    }

    public <T> List<T> runJPQLQuery(String jpql, Class<T> resultClass, Object[] parameters) {
        return inTransaction(entityManager -> bind(entityManager.createQuery(numberPlaceholders(jpql), resultClass), parameters).getResultList());
    }

    /** Runs a query with named parameters. */
    @SuppressWarnings("rawtypes")
    public List runJPQLQuery(String jpql, Map<String, Object> parameters) {
        return inTransaction(entityManager -> {
            Query query = entityManager.createQuery(jpql);
            parameters.forEach(query::setParameter);
            return query.getResultList();
        });
    }

    private static <Q extends Query> Q bind(Q query, Object[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            query.setParameter(i + 1, parameters[i]);
        }
        return query;
    }

    /** Numbers each bare '?' outside string literals: ?1, ?2 and so on. */
    private static String numberPlaceholders(String jpql) {
        StringBuilder numbered = new StringBuilder();
        boolean inLiteral = false;
        int count = 0;
        for (int i = 0; i < jpql.length(); i++) {
            char c = jpql.charAt(i);
            inLiteral ^= c == '\'';
            numbered.append(c);
            if (c == '?' && !inLiteral && (i + 1 == jpql.length() || !Character.isDigit(jpql.charAt(i + 1)))) {
                numbered.append(++count);
            }
        }
        return numbered.toString();
    }
}

/*
 * JPA entity for the host's test data: a person with a name, an age and an optional boss that
 * loads lazily, set only through the constructor.
 */
package hu.pridatra.report.testhost;

import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

/**
 * The host application's data that the tests print.
 */
@Entity
public class Person extends AuditedEntity {

    private String name;

    private Integer age;

    @ManyToOne(fetch = FetchType.LAZY)
    private Person boss;

    /**
     * No-argument constructor that JPA needs.
     */
    public Person() {
    }

    public Person(String name, Integer age, Person boss) {
        this.name = name;
        this.age = age;
        this.boss = boss;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public Person getBoss() {
        return boss;
    }
}

package hu.pridatra.report.testhost;

import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Entity;

/**
 * The host application's data that the tests print.
 */
@Entity
public class Person extends AuditedEntity {

    private String name;

    private Integer age;

    public Person() {
    }

    public Person(String name, Integer age) {
        this.name = name;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }
}

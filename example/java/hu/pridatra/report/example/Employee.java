/*
 * JPA entity holding an employee's name, department and salary; the three-argument constructor
 * sets all of them, while the no-argument one leaves them null.
 */
package hu.pridatra.report.example;

import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Entity;

/**
 * The host application's data that the example reports print.
 */
@Entity
public class Employee extends AuditedEntity {

    private String name;

    private String department;

    private Integer salary;

    public Employee() {
    }

    public Employee(String name, String department, Integer salary) {
        this.name = name;
        this.department = department;
        this.salary = salary;
    }
}

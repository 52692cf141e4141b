// Stand-in for the webdp platform: the variable of a decision table condition.
package hu.pridatra.webdp.model.rule.decisiontable.model;

import java.io.Serializable;

public class Variable implements Serializable {

    private final String name;

    private final Operator operator;

    public Variable(String name, Operator operator) {
        this.name = name;
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public Operator getOperator() {
        return operator;
    }
}

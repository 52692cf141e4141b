// Stand-in for the webdp platform: a decision table condition, a variable and its value.
package hu.pridatra.webdp.model.rule.decisiontable.model;

import java.io.Serializable;

public class Condition implements Serializable {

    private final Variable variable;

    private final Object value;

    public Condition(Variable variable, Object value) {
        this.variable = variable;
        this.value = value;
    }

    public Variable getVariable() {
        return variable;
    }

    public Object getValue() {
        return value;
    }
}

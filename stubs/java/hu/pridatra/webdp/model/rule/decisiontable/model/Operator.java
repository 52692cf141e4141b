// Stand-in for the webdp platform: operators of a decision table condition.
package hu.pridatra.webdp.model.rule.decisiontable.model;

public enum Operator {
    EQUALS, LESS_THEN, GREATER_THEN, CONTAINS
}

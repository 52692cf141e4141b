/*
 * Checks how processCustomFilterParameters rewrites #-placeholders in JPQL from decision-table
 * conditions and fills the map of named parameter values.
 */
package hu.pridatra.report.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.model.rule.decisiontable.model.Operator;
import hu.pridatra.webdp.model.rule.decisiontable.model.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CustomReportParameterUtilTest {

    @Test
    void bindsEqualsLessAndGreaterConditionsAsNamedParameters() {
        Map<String, Object> values = new HashMap<>();

        String jpql = CustomReportParameterUtil.processCustomFilterParameters("a = #name.val and b < #age.max and c > #p.age.min",
                List.of(condition("name", Operator.EQUALS, "x"), condition("age", Operator.LESS_THEN, 5), condition("p.age", Operator.GREATER_THEN, 1)),
                values);

        // Each placeholder becomes a named parameter with dots turned into underscores, so
        // #p.age.min becomes :p_age_min, and its value is put under that name.
        assertEquals("a = :name_val and b < :age_max and c > :p_age_min", jpql);
        assertEquals(Map.of("name_val", "x", "age_max", 5, "p_age_min", 1), values);
    }

    @Test
    void writesContainsValuesAsAQuotedList() {
        // CONTAINS values are split at commas, with quotes and spaces dropped and only the part
        // after the last slash kept, so x/y/c gives 'c'.
        assertEquals("n in ('a','b','c')", process("n in (#n)", condition("n", Operator.CONTAINS, " \"a\", 'b', x/y/c")));
        assertEquals("n in ('')", process("n in (#n)", condition("n", Operator.CONTAINS, null)));
        // Dollar signs stay literal in the output.
        assertEquals("n in ('US$','a$1')", process("n in (#n)", condition("n", Operator.CONTAINS, "US$, a$1")));
    }

    @Test
    void turnsTheEmptyCheckIntoAlwaysTrueOnlyForAnEmptyValue() {
        // An empty value turns #n.val.empty into 1 = 1 and a non-empty one into 1 != 1, while the
        // rest is rewritten as usual.
        assertEquals("(1 = 1 or n = :n_val)", process("(#n.val.empty or n = #n.val)", condition("n", Operator.EQUALS, "")));
        assertEquals("(1 != 1 or n = :n_val)", process("(#n.val.empty or n = #n.val)", condition("n", Operator.EQUALS, "x")));
        // A null CONTAINS value also counts as empty.
        assertEquals("1 = 1", process("#n.empty", condition("n", Operator.CONTAINS, null)));
    }

    private static String process(String jpql, Condition condition) {
        return CustomReportParameterUtil.processCustomFilterParameters(jpql, List.of(condition), new HashMap<>());
    }

    private static Condition condition(String name, Operator operator, Object value) {
        return new Condition(new Variable(name, operator), value);
    }
}

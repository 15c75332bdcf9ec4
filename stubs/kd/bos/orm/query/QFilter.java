/*
 * Stand-in for the host platform's query filter: a list of equality conditions on properties,
 * all of which must hold. Numbers compare by value whatever their Java type.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("stand-in QFilter knows only '=': " + cp);
        }
        conditions.add(new Object[]{property, value});
        return this;
    }

    /** Whether every condition holds, reading each property's value through values. */
    public boolean matches(Function<String, Object> values) {
        for (Object[] condition : conditions) {
            Object actual = values.apply((String) condition[0]);
            Object expected = condition[1];
            boolean same = actual instanceof Number && expected instanceof Number
                    ? new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0
                    : Objects.equals(actual, expected);
            if (!same) {
                return false;
            }
        }
        return true;
    }
}

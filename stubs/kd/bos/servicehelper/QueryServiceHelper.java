/*
 * Stand-in for the host platform's query service, reading MemoryStore. A property written
 * "entry.field" reads field of each row of the entry collection entry, so the result has one flat
 * row per entry row with the head fields repeated; "prop alias" puts the value under alias.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        // each select field as {prop, alias}; the alias is the prop when none is given
        String[][] fields = Arrays.stream(selectFields.split(","))
                .map(field -> field.trim().split("\\s+")).toArray(String[][]::new);
        String entry = null;
        for (String[] propAlias : fields) {
            if (propAlias[0].contains(".")) {
                entry = propAlias[0].substring(0, propAlias[0].indexOf('.'));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject head : MemoryStore.list(entityName)) {
            List<DynamicObject> rows = entry == null
                    ? Collections.singletonList(null) : head.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows) {
                Function<String, Object> values = prop -> row != null && prop.contains(".")
                        ? row.get(prop.substring(prop.indexOf('.') + 1)) : head.get(prop);
                if (Arrays.stream(filters).allMatch(filter -> filter.matches(values))) {
                    DynamicObject flat = new DynamicObject();
                    for (String[] propAlias : fields) {
                        flat.set(propAlias[propAlias.length - 1], values.apply(propAlias[0]));
                    }
                    result.add(flat);
                }
            }
        }
        return result;
    }
}

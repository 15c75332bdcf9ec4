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
        String[] fields = selectFields.split(",");
        String entry = null;
        for (String field : fields) {
            if (field.contains(".")) {
                entry = field.trim().substring(0, field.trim().indexOf('.'));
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
                    for (String field : fields) {
                        String[] propAlias = field.trim().split("\\s+");
                        flat.set(propAlias[propAlias.length - 1], values.apply(propAlias[0]));
                    }
                    result.add(flat);
                }
            }
        }
        return result;
    }
}

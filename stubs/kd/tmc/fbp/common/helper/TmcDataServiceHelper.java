/*
 * Stand-in for the treasury library's data service, reading MemoryStore. The stored object is
 * returned whole, whatever properties are asked for.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingleFromCache(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        for (DynamicObject object : MemoryStore.list(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.matches(object::get))) {
                return object;
            }
        }
        return null;
    }
}

/*
 * Stand-in for the host platform's database: the business objects of each entity, in memory. The
 * host (the example, the tests) saves objects here; the query and load stand-ins read them.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class MemoryStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();

    public static void save(String entityName, DynamicObject object) {
        ENTITIES.computeIfAbsent(entityName, k -> new ArrayList<>()).add(object);
    }

    public static List<DynamicObject> list(String entityName) {
        return ENTITIES.getOrDefault(entityName, new ArrayList<>());
    }

    public static void clear() {
        ENTITIES.clear();
    }
}

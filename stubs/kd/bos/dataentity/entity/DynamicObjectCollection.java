/*
 * Stand-in for the host platform's list of business objects (an entry, or a query result).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}

/*
 * Stand-in for the treasury library's bill statuses: only the audited status is used here.
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {

    AUDIT("audit");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

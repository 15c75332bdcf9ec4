/*
 * Organization share types of a credit limit, each with the code stored on the limit.
 */
package kd.tmc.creditm.common.enums;

public enum OrgShareTypeEnum {

    // 向下共享
    DOWNSHARE("downshare");

    private String value;

    public String getValue() {
        return value;
    }

    OrgShareTypeEnum(String value) {
        this.value = value;
    }

}

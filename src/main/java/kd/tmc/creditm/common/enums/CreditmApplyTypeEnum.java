/*
 * Lists the credit application types, each pairing a stored code string with a localized display
 * name, and offers static checks that test a code against one type or a group of types.
 */
package kd.tmc.creditm.common.enums;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.annotation.SdkDeprecated;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum CreditmApplyTypeEnum {

    ADD("add", new MultiLangEnumBridge("新增申请", "CreditmApplyTypeEnum_0", "tmc-creditm-common")),
    JOIN("join", new MultiLangEnumBridge("加入申请", "CreditmApplyTypeEnum_1", "tmc-creditm-common")),
    RENEWAL("renewal", new MultiLangEnumBridge("续期申请", "CreditmApplyTypeEnum_2", "tmc-creditm-common")),
    ADJUST("adjust", new MultiLangEnumBridge("调整申请", "CreditmApplyTypeEnum_3", "tmc-creditm-common")),
    CHANGE("change", new MultiLangEnumBridge("变更申请", "CreditmApplyTypeEnum_4", "tmc-creditm-common"));

    /**
     * value is the code that every static check compares against; name is turned into text only
     * when getName is called.
     */
    private String value;
    private MultiLangEnumBridge name;

    @SdkDeprecated
    public String getValue() {
        return value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    CreditmApplyTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Collects the codes of all constants into a new set on every call, so any code outside the
     * five types returns false.
     */
    public static boolean isApplyTypes(String val) {
        // 获取所有类型枚举的值
        Set<String> values = Arrays.stream(CreditmApplyTypeEnum.values())
                .map(o -> o.getValue()).collect(Collectors.toSet());
        return values.contains(val);
    }

    /**
     * The predicates call equals on the constant's code, so a null argument yields false rather
     * than throwing.
     */
    public static boolean isAdd(String val) {
        return ADD.getValue().equals(val);
    }

    public static boolean isRenewal(String val) {
        return RENEWAL.getValue().equals(val);
    }

    public static boolean isAdjust(String val) {
        return ADJUST.getValue().equals(val);
    }

    public static boolean isJoin(String val) {
        return JOIN.getValue().equals(val);
    }

    public static boolean isChange(String val) {
        return CHANGE.getValue().equals(val);
    }

    /**
     * The combined checks group types: isAddChange accepts add or change, isAddChangeRenewal also
     * accepts renewal, and isAdjustAndJoin accepts adjust or join.
     */
    public static boolean isAddChange(String val) {
        return ADD.getValue().equals(val) || CHANGE.getValue().equals(val);
    }

    public static boolean isAddChangeRenewal(String val) {
        return ADD.getValue().equals(val) || RENEWAL.getValue().equals(val) || CHANGE.getValue().equals(val);
    }

    public static boolean isAdjustAndJoin(String val) {
        return ADJUST.getValue().equals(val) || JOIN.getValue().equals(val);
    }

}

/*
 * Checks CreditmApplyTypeEnum: its display names, in declaration order, and each static check
 * against a fixed list of codes. A name comes back as the text written in the code, because
 * ResManager returns that text.
 */
package kd.tmc.creditm.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CreditmApplyTypeEnumTest {

    @Test
    void namesAreTheWrittenTexts() {
        assertEquals("新增申请,加入申请,续期申请,调整申请,变更申请", Arrays.stream(CreditmApplyTypeEnum.values())
                .map(CreditmApplyTypeEnum::getName).collect(Collectors.joining(",")));
    }

    @Test
    void checksAcceptExactlyTheirCodes() {
        // "other" and null are added so that every check must refuse an unknown code and a null
        // code.
        String[] codes = {"add", "join", "renewal", "adjust", "change", "other", null};
        assertAccepts("1111100", CreditmApplyTypeEnum::isApplyTypes, codes);
        assertAccepts("1000000", CreditmApplyTypeEnum::isAdd, codes);
        assertAccepts("0100000", CreditmApplyTypeEnum::isJoin, codes);
        assertAccepts("0010000", CreditmApplyTypeEnum::isRenewal, codes);
        assertAccepts("0001000", CreditmApplyTypeEnum::isAdjust, codes);
        assertAccepts("0000100", CreditmApplyTypeEnum::isChange, codes);
        assertAccepts("1000100", CreditmApplyTypeEnum::isAddChange, codes);
        assertAccepts("1010100", CreditmApplyTypeEnum::isAddChangeRenewal, codes);
        assertAccepts("0101000", CreditmApplyTypeEnum::isAdjustAndJoin, codes);
    }

    /** expected holds 1 for each code the check accepts, 0 for each it refuses. */
    private static void assertAccepts(String expected, Predicate<String> check, String[] codes) {
        // Builds one character per code; for example, "1010100" for isAddChangeRenewal means add,
        // renewal and change are accepted.
        assertEquals(expected, Arrays.stream(codes).map(code -> check.test(code) ? "1" : "0").collect(Collectors.joining()));
    }
}

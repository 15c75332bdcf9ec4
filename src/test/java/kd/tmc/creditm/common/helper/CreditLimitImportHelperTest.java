/*
 * Tests the three import steps on JSON rows of credit limits. setData fills in defaults and
 * guarantee amounts, verifyData throws KDBizException with an exact message for an invalid row,
 * and buildTree links entries through id and pid. Each case starts from ROW or GROUP_ROW and swaps
 * top-level keys through row. Credit types ZX (specific) and ZH (comprehensive) are saved afresh
 * before each test, because verifyData looks a credit type up in MemoryStore.
 */
package kd.tmc.creditm.common.helper;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MemoryStore;

class CreditLimitImportHelperTest {

    /** A valid non-group row of the specific credit type ZX. */
    private static final String ROW = "{'org':{'number':'G01'},'isgrouplimit':false,'totalamt':'1000',"
            + "'credittype':{'importprop':'number','number':'ZX'},'entry_org':[{'o_org':{'number':'G01'}}],"
            + "'entry_type':[{'t_credittype':{'number':'ZX'}}],'entry_gcontract':[{'gratio':30}]}";

    /** A group row of the comprehensive credit type ZH, organizations shared (not down). */
    private static final String GROUP_ROW = "{'isgrouplimit':true,'orgsharetype':'share','credittype':{'importprop':'number','number':'ZH'},"
            + "'entry_org':[{'o_org':{'number':'01,02'}},{'o_org':{'number':'02'}},{'o_org':{'number':'03'}}],"
            + "'entry_type':[{'t_credittype':{'number':'T1,T2'}},{'t_credittype':{'number':'T2'}}]}";

    @BeforeEach
    void storeCreditTypes() {
        // Clearing first keeps each credit type stored once, so the lookups below cannot see
        // duplicates from earlier tests.
        MemoryStore.clear();
        MemoryStore.save("cfm_credittype", new DynamicObject().set("number", "ZX").set("name", "专项").set("iscomprehensive", false));
        MemoryStore.save("cfm_credittype", new DynamicObject().set("number", "ZH").set("iscomprehensive", true));
    }

    /** The row, with each key/JSON pair of changes put into it. */
    private static JSONObject row(String row, String... changes) {
        JSONObject rowdata = JSON.parseObject(row);
        for (int i = 0; i < changes.length; i += 2) {
            // JSON.parse("null") puts a null value under the key, and "'abc'" puts the string abc,
            // so one helper covers missing, empty and wrongly typed values.
            rowdata.put(changes[i], JSON.parse(changes[i + 1]));
        }
        return rowdata;
    }

    private static void rejects(String message, Consumer<JSONObject> job, JSONObject rowdata) {
        // The message must match exactly, not just the exception type.
        assertEquals(message, assertThrows(KDBizException.class, () -> job.accept(rowdata)).getMessage());
    }

    @Test
    void setDataFillsDefaultsAndGuaranteeAmounts() {
        JSONObject rowdata = row(ROW);
        // Removed so the default can be seen: setData must then set Boolean.FALSE.
        rowdata.remove("isgrouplimit");
        CreditLimitImportHelper.setData(rowdata);
        assertEquals(rowdata.get("org"), rowdata.get("createorg"));
        assertEquals(Boolean.FALSE, rowdata.get("isgrouplimit"));
        // 1000 × 30 / 100 = 300, written with six decimals; equals is scale-sensitive, so 300
        // alone would fail.
        assertEquals(new BigDecimal("300.000000"), rowdata.getJSONArray("entry_gcontract").getJSONObject(0).get("gamount"));

        // Given values are kept: "true" stays TRUE, and createorg is not replaced by org.
        JSONObject given = row(ROW, "isgrouplimit", "true", "createorg", "{'number':'C01'}");
        CreditLimitImportHelper.setData(given);
        assertEquals(Boolean.TRUE, given.get("isgrouplimit"));
        assertEquals("C01", given.getJSONObject("createorg").getString("number"));
    }

    @Test
    void setDataRejectsBadAmounts() {
        Consumer<JSONObject> setData = CreditLimitImportHelper::setData;
        rejects("总授信额度非法。", setData, row(ROW, "totalamt", "'abc'"));
        rejects("担保比例非法。", setData, row(ROW, "entry_gcontract", "[{'gratio':'x'}]"));
        // A zero ratio and a missing ratio are both reported as empty, because zero counts as
        // empty.
        rejects("担保比例不能为空。", setData, row(ROW, "entry_gcontract", "[{'gratio':0}]"));
        rejects("担保比例不能为空。", setData, row(ROW, "entry_gcontract", "[{}]"));
    }

    @Test
    void verifyDataAcceptsValidRows() {
        assertDoesNotThrow(() -> CreditLimitImportHelper.verifyData(row(ROW)));
        assertDoesNotThrow(() -> CreditLimitImportHelper.verifyData(row(GROUP_ROW)));
        // A comprehensive group limit may have no type entries, whereas the specific type ZX is
        // rejected for the same null below.
        assertDoesNotThrow(() -> CreditLimitImportHelper.verifyData(row(GROUP_ROW, "entry_type", "null")));
        // With importprop "name" the type is found by its name; 专项 is the name saved for ZX in
        // storeCreditTypes.
        assertDoesNotThrow(() -> CreditLimitImportHelper.verifyData(row(ROW, "credittype", "{'importprop':'name','name':'专项'}")));
    }

    @Test
    void verifyDataChecksHeadAndTypeShare() {
        Consumer<JSONObject> verify = CreditLimitImportHelper::verifyData;
        rejects("授信类别不能为空。", verify, row(ROW, "credittype", "null"));
        rejects("授信类别“ZZ”不存在。", verify, row(ROW, "credittype", "{'importprop':'number','number':'ZZ'}"));
        rejects("类别共享分录，分配额度、限定额度不能同时存在。", verify,
                row(GROUP_ROW, "entry_type", "[{'t_credittype':{'number':'T1'},'t_totalamt':5,'t_singleamt':3}]"));
        // An empty array and null are refused with the same message.
        rejects("授信类别为专项授信时，类别共享分录不能为空。", verify, row(ROW, "entry_type", "[]"));
        rejects("授信类别为专项授信时，类别共享分录不能为空。", verify, row(ROW, "entry_type", "null"));
        rejects("授信类别为专项授信时，类别共享分录不能有多条。", verify,
                row(ROW, "entry_type", "[{'t_credittype':{'number':'ZX'}},{'t_credittype':{'number':'ZX'}}]"));
        rejects("授信类别为专项授信时，类别共享分录的授信类别只能单选。", verify,
                row(ROW, "entry_type", "[{'t_credittype':{'number':'ZX,ZH'}}]"));
        // Type ZH in the entry differs from the head type ZX.
        rejects("授信类别为专项授信时，类别共享分录的授信类别必须和授信类别一致。", verify,
                row(ROW, "entry_type", "[{'t_credittype':{'number':'ZH'}}]"));
    }

    @Test
    void verifyDataChecksOrgShare() {
        Consumer<JSONObject> verify = CreditLimitImportHelper::verifyData;
        rejects("组织共享分录不能为空。", verify, row(ROW, "entry_org", "[]"));
        rejects("组织共享分录，分配额度、限定额度不能同时存在。", verify,
                row(ROW, "entry_org", "[{'o_org':{'number':'G01'},'o_totalamt':5,'o_singleamt':3}]"));
        rejects("非集团授信，只能添加一条组织共享记录。", verify,
                row(ROW, "entry_org", "[{'o_org':{'number':'G01'}},{'o_org':{'number':'G01'}}]"));
        // The single org entry is G02, but the head org is G01.
        rejects("非集团授信,组织共享记录的资金组织必须和授信主体相同。", verify, row(ROW, "entry_org", "[{'o_org':{'number':'G02'}}]"));
        rejects("集团授信并且组织共享方式为向下共享时,组织共享记录的资金组织只能单选。", verify,
                row(GROUP_ROW, "orgsharetype", "'downshare'"));
    }

    @Test
    void buildTreeLinksSingleSelectEntriesToEarlierMultiSelectOnes() {
        JSONObject rowdata = row(GROUP_ROW);
        CreditLimitImportHelper.buildTree(rowdata);
        JSONArray orgs = rowdata.getJSONArray("entry_org");
        // getLongValue gives 0 for a missing key, so a nonzero value proves buildTree generated an
        // id for the multi-select entry.
        long parentId = orgs.getJSONObject(0).getLongValue("id");
        assertNotEquals(0L, parentId);
        // "02" is contained in the earlier "01,02", so it takes that entry's id as pid; "03"
        // matches no earlier entry and reads as 0.
        assertEquals(parentId, orgs.getJSONObject(1).getLongValue("pid"));
        assertEquals(0L, orgs.getJSONObject(2).getLongValue("pid"));
        JSONArray types = rowdata.getJSONArray("entry_type");
        assertEquals(types.getJSONObject(0).getLongValue("id"), types.getJSONObject(1).getLongValue("pid"));
    }

    @Test
    void buildTreeKeepsIdsAndSkipsDownShareOrgsAndSpecificTypes() {
        // Down-share skips linking org entries, and the specific type ZX skips linking type
        // entries, so neither row gets a pid key at all.
        JSONObject rowdata = row(GROUP_ROW, "orgsharetype", "'downshare'", "credittype", "{'importprop':'number','number':'ZX'}");
        CreditLimitImportHelper.buildTree(rowdata);
        assertFalse(rowdata.getJSONArray("entry_org").getJSONObject(1).containsKey("pid"));
        assertFalse(rowdata.getJSONArray("entry_type").getJSONObject(1).containsKey("pid"));

        // An entry that already has id 5 keeps it, and its single-select child "01" gets 5 as its
        // pid.
        JSONObject withId = row(GROUP_ROW, "entry_org", "[{'id':5,'o_org':{'number':'01,02'}},{'o_org':{'number':'01'}}]");
        CreditLimitImportHelper.buildTree(withId);
        assertEquals(5L, withId.getJSONArray("entry_org").getJSONObject(1).getLongValue("pid"));
    }
}

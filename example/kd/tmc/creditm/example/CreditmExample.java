/*
 * Example host: puts bills and a credit type into the stand-in store, then calls the library as the
 * host platform would. Run: mvn -B -q test-compile exec:java
 */
package kd.tmc.creditm.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.tmc.creditm.common.amount.BondCreditAmount;
import kd.tmc.creditm.common.amount.ICreditAmount;
import kd.tmc.creditm.common.enums.CreditmApplyTypeEnum;
import kd.tmc.creditm.common.helper.CreditLimitImportHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * Runs the credit library against data saved in MemoryStore: a bond bill with its repayment bills,
 * then a comprehensive credit type with one import row.
 */
public class CreditmExample {

    /**
     * Nothing clears MemoryStore here, so calling main twice in one process would store each bill
     * twice and deduct each buyback twice.
     */
    public static void main(String[] args) {
        // 债券：三个投资方
        DynamicObject bond = new DynamicObject().set("id", 1001L);
        // Investor ids 1, 2 and 3 are the keys of the printed maps, and repay refers back to them.
        bond.getDynamicObjectCollection("investor_entry").add(investor(1L, "1000"));
        bond.getDynamicObjectCollection("investor_entry").add(investor(2L, "500"));
        bond.getDynamicObjectCollection("investor_entry").add(investor(3L, "300"));
        MemoryStore.save("cfm_loanbill_bond", bond);
        // 回购单：两张已审核已确认，一张未审核（不扣减）
        repay(BillStatusEnum.AUDIT.getValue(), 1L, "200");
        // With the rules BondCreditAmountTest checks, this 600 buyback against a 500 investment
        // leaves investor 2 at 0, not at -100.
        repay(BillStatusEnum.AUDIT.getValue(), 2L, "600");
        repay("save", 3L, "100");

        ICreditAmount creditAmount = new BondCreditAmount();
        // Only the id is set; as the tests check, the bond amounts come from the stored bond with
        // this id, not from this object.
        DynamicObject bill = new DynamicObject().set("id", 1001L);
        System.out.println("investment per investor: " + creditAmount.getEntryCreditAmountNotRe(bill));
        // With the rules BondCreditAmountTest checks, this should print 1 → 800 (1000 − 200), 2 →
        // 0 and 3 → 300, because the bill saved as "save" is not deducted.
        System.out.println("less buybacks:           " + creditAmount.getEntryCreditAmount(bill));

        // 授信类别（综合授信）与一行导入数据
        MemoryStore.save("cfm_credittype", new DynamicObject().set("number", "ZH").set("iscomprehensive", true));
        // The row is the same shape as GROUP_ROW in CreditLimitImportHelperTest: a group limit,
        // shared rather than down-shared, with comprehensive type ZH, so it has multi-select
        // entries such as "O1,O2" followed by single-select ones.
        JSONObject row = JSONObject.parseObject("{\"org\":{\"number\":\"G01\"},\"isgrouplimit\":true,"
                + "\"orgsharetype\":\"share\",\"totalamt\":\"1000\",\"credittype\":{\"importprop\":\"number\",\"number\":\"ZH\"},"
                + "\"entry_org\":[{\"o_org\":{\"number\":\"O1,O2\"}},{\"o_org\":{\"number\":\"O2\"}},{\"o_org\":{\"number\":\"O3\"}}],"
                + "\"entry_type\":[{\"t_credittype\":{\"number\":\"T1,T2\"},\"t_totalamt\":600},{\"t_credittype\":{\"number\":\"T1\"}}],"
                + "\"entry_gcontract\":[{\"gratio\":30},{\"gratio\":12.5}]}");
        // As the tests check, setData copies org into createorg and derives each guarantee amount
        // as totalamt × gratio / 100 with six decimals, here 300.000000 and 125.000000.
        CreditLimitImportHelper.setData(row);
        CreditLimitImportHelper.verifyData(row);
        // As in the tests, the "O2" entry should get the first entry's id as its pid, "O3" none,
        // and likewise for the "T1" type entry.
        CreditLimitImportHelper.buildTree(row);
        // Without this feature fastjson writes an object it meets a second time as a $ref
        // reference instead of printing it again.
        System.out.println("import row: " + JSON.toJSONString(row, SerializerFeature.DisableCircularReferenceDetect));

        String code = "renewal";
        // Looks up the display name by code; for "renewal" the enum test expects 续期申请.
        for (CreditmApplyTypeEnum type : CreditmApplyTypeEnum.values()) {
            if (type.getValue().equals(code)) {
                System.out.println("apply type " + code + ": " + type.getName());
            }
        }
        // By the enum test's tables, "renewal" gives true, true, false and true.
        System.out.println("isApplyTypes=" + CreditmApplyTypeEnum.isApplyTypes(code)
                + " isRenewal=" + CreditmApplyTypeEnum.isRenewal(code)
                + " isAddChange=" + CreditmApplyTypeEnum.isAddChange(code)
                + " isAddChangeRenewal=" + CreditmApplyTypeEnum.isAddChangeRenewal(code));
    }

    private static DynamicObject investor(long investorId, String amount) {
        // The amount is parsed from a string, so 1000 keeps scale 0 and no binary floating-point
        // value is involved.
        return new DynamicObject().set("e_investorid", investorId).set("e_investamount", new BigDecimal(amount));
    }

    private static void repay(String billStatus, long investorId, String buybackAmount) {
        // "yetconfirm" together with the status passed in decides whether the buyback is deducted;
        // e_bondbillno 1001 ties the entry to the bond saved above.
        DynamicObject repayBill = new DynamicObject().set("billstatus", billStatus).set("confirmstatus", "yetconfirm");
        repayBill.getDynamicObjectCollection("buyback_entry").add(new DynamicObject().set("e_bondbillno", 1001L)
                .set("e_investorid", investorId).set("e_buybackamt", new BigDecimal(buybackAmount)));
        MemoryStore.save("cfm_repaymentbill", repayBill);
    }
}

/*
 * Checks BondCreditAmount's per-investor amounts against bond and repayment bills saved in
 * MemoryStore, before and after buybacks are deducted. bond and repay build the stored objects
 * from flat long arguments, and amounts builds the expected map the same way. Every test asks
 * about the same bill, which holds only id 7, so only bond 7 and the buybacks pointing at it may
 * count.
 */
package kd.tmc.creditm.common.amount;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.tmc.fbp.common.enums.BillStatusEnum;

class BondCreditAmountTest {

    private static final String AUDIT = BillStatusEnum.AUDIT.getValue();

    private final ICreditAmount creditAmount = new BondCreditAmount();

    private final DynamicObject bill = new DynamicObject().set("id", 7L);

    @BeforeEach
    void clearStore() {
        // MemoryStore is static, so without this the bills of earlier tests would add investors
        // and buybacks to later ones.
        MemoryStore.clear();
    }

    /** Stores a bond bill; investorAmounts holds investor id, amount, investor id, amount, ... */
    private static void bond(long id, long... investorAmounts) {
        DynamicObject bond = new DynamicObject().set("id", id);
        // Reads (id, amount) pairs; an odd count makes investorAmounts[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < investorAmounts.length; i += 2) {
            bond.getDynamicObjectCollection("investor_entry").add(new DynamicObject()
                    .set("e_investorid", investorAmounts[i]).set("e_investamount", BigDecimal.valueOf(investorAmounts[i + 1])));
        }
        MemoryStore.save("cfm_loanbill_bond", bond);
    }

    private static void repay(String billStatus, String confirmStatus, long bondId, long investorId, long amount) {
        DynamicObject repayBill = new DynamicObject().set("billstatus", billStatus).set("confirmstatus", confirmStatus);
        repayBill.getDynamicObjectCollection("buyback_entry").add(new DynamicObject().set("e_bondbillno", bondId)
                .set("e_investorid", investorId).set("e_buybackamt", BigDecimal.valueOf(amount)));
        MemoryStore.save("cfm_repaymentbill", repayBill);
    }

    private static Map<Long, BigDecimal> amounts(long... investorAmounts) {
        Map<Long, BigDecimal> map = new HashMap<>();
        for (int i = 0; i < investorAmounts.length; i += 2) {
            // Map equality compares values with BigDecimal.equals, which also compares scale, so
            // the amounts returned must have scale 0 like BigDecimal.valueOf(long); 100.00 would
            // not match.
            map.put(investorAmounts[i], BigDecimal.valueOf(investorAmounts[i + 1]));
        }
        return map;
    }

    @Test
    void investmentPerInvestor() {
        bond(7L, 1, 100, 2, 50);
        bond(8L, 3, 70);
        // Investor 3 belongs to bond 8, so it is left out.
        assertEquals(amounts(1, 100, 2, 50), creditAmount.getEntryCreditAmountNotRe(bill));
    }

    @Test
    void investmentSkipsZeroInvestorKeepsLastRepeatAndUnknownBondIsEmpty() {
        // Investor id 0 is dropped, and investor 1 appears twice, so the later 60 replaces 100
        // rather than adding to it.
        bond(7L, 0, 10, 1, 100, 1, 60);
        assertEquals(amounts(1, 60), creditAmount.getEntryCreditAmountNotRe(bill));
        assertEquals(Map.of(), creditAmount.getEntryCreditAmountNotRe(new DynamicObject().set("id", 9L)));
    }

    @Test
    void buybacksApplyInTurn() {
        bond(7L, 1, 100, 2, 50);
        repay(AUDIT, "yetconfirm", 7L, 1, 30);
        repay(AUDIT, "yetconfirm", 7L, 1, 50);
        // Buybacks are subtracted one after another: investor 1 has 100 − 30 − 50 = 20, and
        // investor 2, with no buyback, stays at 50.
        assertEquals(amounts(1, 20, 2, 50), creditAmount.getEntryCreditAmount(bill));
    }

    @Test
    void buybacksOfOtherBondsUnauditedOrUnconfirmedBillsChangeNothing() {
        bond(7L, 1, 100);
        // Each of these bills misses exactly one condition: the wrong bond, status "save" instead
        // of audited, or "noconfirm".
        repay(AUDIT, "yetconfirm", 8L, 1, 30);
        repay("save", "yetconfirm", 7L, 1, 30);
        repay(AUDIT, "noconfirm", 7L, 1, 30);
        assertEquals(amounts(1, 100), creditAmount.getEntryCreditAmount(bill));
    }

    @Test
    void remainingAmountFloorsAtZero() {
        bond(7L, 1, 100);
        repay(AUDIT, "yetconfirm", 7L, 1, 80);
        repay(AUDIT, "yetconfirm", 7L, 1, 40);
        repay(AUDIT, "yetconfirm", 7L, 2, 10);
        // 100 − 80 = 20, then 20 − 40 is floored at 0; investor 2 never invested yet still
        // appears, with 10 taken from 0 floored to 0.
        assertEquals(amounts(1, 0, 2, 0), creditAmount.getEntryCreditAmount(bill));
    }
}

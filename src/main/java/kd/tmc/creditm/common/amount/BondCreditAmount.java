/*
 * Works out credit amounts for a bond loan bill, one per investor. getEntryCreditAmountNotRe loads
 * the bond bill by id and maps each investor on its investor entry to its investment amount.
 * getEntryCreditAmount starts from that map and subtracts the buyback amounts of audited,
 * confirmed repayment bills that reference the bond, flooring each investor at zero. The
 * bill-level amount methods do no lookup.
 */
package kd.tmc.creditm.common.amount;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondCreditAmount implements ICreditAmount {
    @Override
    public BigDecimal getCreditAmount(DynamicObject bill) {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditAmountNotRe(DynamicObject bill) {
        return null;
    }

    /**
     * 债券--按投资方汇总投资额度
     */
    @Override
    public Map<Long, BigDecimal> getEntryCreditAmountNotRe(DynamicObject bill) {
        Map<Long, BigDecimal> investorAmountMap = new HashMap<>();
        // 按投资方取投资额度
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle(bill.getLong("id"), "cfm_loanbill_bond", "currency,drawamount,investor_entry.e_investamount,investor_entry.e_investorid");

        // When no bond bill is found for the id, an empty map is returned, so callers get no
        // investors rather than an error.
        if (EmptyUtil.isEmpty(bondBill)) {
            return investorAmountMap;
        }
        DynamicObjectCollection entrys = bondBill.getDynamicObjectCollection("investor_entry");
        for (DynamicObject entry : entrys) {
            long investorId = entry.getLong("e_investorid");
            // Entries whose investor id EmptyUtil reports as empty are skipped; if an investor id
            // repeats, only the amount from its last entry is kept, because put overwrites.
            if (EmptyUtil.isEmpty(investorId)) {
                continue;
            }
            investorAmountMap.put(investorId, entry.getBigDecimal("e_investamount"));
        }
        return investorAmountMap;
    }

    /**
     * 投资方投资额度扣减已审核回购单的回购金额，最小为零
     */
    @Override
    public Map<Long, BigDecimal> getEntryCreditAmount(DynamicObject bill) {
        Map<Long, BigDecimal> investorAmountMap = getEntryCreditAmountNotRe(bill);

        // 查询债券关联的回购单并统计
        DynamicObjectCollection repayBills = QueryServiceHelper.query(
                "cfm_repaymentbill",
                "buyback_entry.e_bondbillno,buyback_entry.e_investorid investorid,buyback_entry.e_buybackamt buybackamt",
                new QFilter[]{
                        // 回购分录
                        new QFilter("buyback_entry.e_bondbillno", "=", bill.getLong("id"))
                                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                                .and("confirmstatus", "=", "yetconfirm" /** 还款单确认状态 */
                                )
                }
        );
        for (DynamicObject backRepay : repayBills) {
            long investorId = backRepay.getLong("investorid");
            // An investor that appears only on repayment bills starts from zero, so for any
            // non-negative buyback it ends up in the map with zero.
            BigDecimal amount = investorAmountMap.getOrDefault(investorId, BigDecimal.ZERO);
            // Buyback rows are applied in turn against the current remaining amount, so several
            // rows for one investor add up: an investment of 100 with buybacks of 30 and 50 leaves
            // 20, and a further 40 floors it at 0.
            BigDecimal remainAmount = amount.subtract(backRepay.getBigDecimal("buybackamt"));
            investorAmountMap.put(investorId, remainAmount.compareTo(BigDecimal.ZERO) > 0 ? remainAmount : BigDecimal.ZERO);
        }

        return investorAmountMap;
    }
}

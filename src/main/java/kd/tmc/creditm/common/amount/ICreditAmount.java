/*
 * The credit amounts of one bill: at bill level and per entry key (for a bond, per investor),
 * each with and without deducting what has been repaid.
 */
package kd.tmc.creditm.common.amount;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICreditAmount {

    BigDecimal getCreditAmount(DynamicObject bill);

    BigDecimal getCreditAmountNotRe(DynamicObject bill);

    Map<Long, BigDecimal> getEntryCreditAmountNotRe(DynamicObject bill);

    Map<Long, BigDecimal> getEntryCreditAmount(DynamicObject bill);
}

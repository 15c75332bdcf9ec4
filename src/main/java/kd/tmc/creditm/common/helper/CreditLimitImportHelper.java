/*
 * Prepares and checks one imported credit limit row, held as a map of field names to values with
 * its entries as fastjson arrays. setData fills defaults and derives each guarantee contract's
 * amount. verifyData enforces the head, organization-share and type-share rules, and buildTree
 * links multi-select entries to single-select ones through id and pid. Every failure goes through
 * throwException, which always throws a KDBizException, so a failed check stops the row;
 * verifyData unboxes isgrouplimit, so setData must run first to default it.
 */
package kd.tmc.creditm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.creditm.common.enums.OrgShareTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 导入授信额度工具类
 */
public class CreditLimitImportHelper {

    /**
     * Must run before verifyData: it makes sure isgrouplimit is present and gives the guarantee
     * entries the amounts they need.
     */
    public static void setData(Map<String, Object> rowdata) {

        // 创建组织默认取授信主体
        Object createOrg = rowdata.get("createorg");
        // A missing or empty createorg is replaced by the org value as given, which may itself be
        // absent.
        if (createOrg == null || EmptyUtil.isEmpty(createOrg)) {
            rowdata.put("createorg", rowdata.get("org"));
        }

        // 是否集团授信默认为false
        boolean hasGroupLimit = rowdata.containsKey("isgrouplimit");
        // Only an absent key is defaulted to false; a key that is already present is left alone.
        if (!hasGroupLimit) {
            rowdata.put("isgrouplimit", Boolean.FALSE);
        }

        // 总授信额度
        BigDecimal totalamt = BigDecimal.ZERO;
        try {
            // totalamt is read as a string and parsed exactly, surrounding blanks aside; text that
            // is absent or does not parse is reported as an illegal total credit amount.
            String totalamtText = (String) rowdata.get("totalamt");
            totalamt = new BigDecimal(totalamtText == null ? "" : totalamtText.trim());
        } catch (NumberFormatException e) {
            throwException(ResManager.loadKDString("总授信额度非法。", "CreditLimitBatchImportPlugin_13", "tmc-creditm-common"));
        }

        // 计算担保合同分录金额
        JSONArray gcontractEntries = (JSONArray) rowdata.get("entry_gcontract");
        if (gcontractEntries != null && gcontractEntries.size() > 0) {
            for (Object gcontractEntry : gcontractEntries) {
                JSONObject gcontractEntryJson = (JSONObject) gcontractEntry;

                // 担保合同分录中的担保比例
                BigDecimal gratio = BigDecimal.ZERO;
                try {
                    gratio = gcontractEntryJson.getBigDecimal("gratio");
                } catch (NumberFormatException e) {
                    throwException(ResManager.loadKDString("担保比例非法。", "CreditLimitBatchImportPlugin_12", "tmc-creditm-common"));
                }

                // An empty ratio rejects the row; otherwise gamount is totalamt times the ratio
                // read as a percentage, rounded half-up to six places: a total of 1000 with gratio
                // 30 gives 300.000000.
                if (EmptyUtil.isEmpty(gratio)) {
                    throwException(ResManager.loadKDString("担保比例不能为空。", "CreditLimitBatchImportPlugin_11", "tmc-creditm-common"));
                } else {
                    gcontractEntryJson.put("gamount", totalamt.multiply(gratio)
                            .divide(new BigDecimal(100), 6, RoundingMode.HALF_UP));
                }
            }
        }
    }

    public static void verifyData(Map<String, Object> rowdata) {
        // The head check runs first, so credittype is known to be present before verifyEntryType
        // reads from it.
        verifyHeadData(rowdata);
        verifyEntryOrg(rowdata);
        verifyEntryType(rowdata);
    }

    private static void verifyHeadData(Map<String, Object> rowdata) {

        JSONObject creditType = (JSONObject) rowdata.get("credittype");
        if (creditType == null) {
            throwException(ResManager.loadKDString("授信类别不能为空。", "CreditLimitBatchImportPlugin_14", "tmc-creditm-common"));
        }

    }

    private static void verifyEntryType(Map<String, Object> rowdata) {
        JSONObject creditType = (JSONObject) rowdata.get("credittype");

        // 按导入属性查询授信类别
        String prop = creditType.getString("importprop");
        // importprop names which property of the credit type identifies it, and that property's
        // value is the key used to look it up in cfm_credittype.
        String creditTypenum = creditType.getString(prop);

        DynamicObject credittypeDo = TmcDataServiceHelper.loadSingleFromCache("cfm_credittype",
                "iscomprehensive,number", new QFilter[]{new QFilter(prop, "=", creditTypenum)});
        // throwException always throws, so credittypeDo is non-null wherever it is read further
        // down.
        if (credittypeDo == null) {
            throwException(ResManager.loadKDString("授信类别“%s”不存在。", "CreditLimitBatchImportPlugin_1", "tmc-creditm-common"),
                    creditTypenum);
        }

        // An absent type share array counts as an empty one.
        JSONArray typeEntries = rowdata.get("entry_type") == null ? new JSONArray()
                : (JSONArray) rowdata.get("entry_type");
        // A type share entry may carry an allocated amount or a limited amount, but not both.
        for (Object typeEntry : typeEntries) {
            BigDecimal ttotalamt = ((JSONObject) typeEntry).getBigDecimal("t_totalamt");
            BigDecimal tsingleamt = ((JSONObject) typeEntry).getBigDecimal("t_singleamt");
            if (EmptyUtil.isNoEmpty(ttotalamt) && EmptyUtil.isNoEmpty(tsingleamt)) {
                throwException(ResManager.loadKDString("类别共享分录，分配额度、限定额度不能同时存在。", "CreditLimitBatchImportPlugin_16", "tmc-creditm-common"));
            }
        }

        boolean isComprehensive = credittypeDo.getBoolean("iscomprehensive");
        // For a specific, non-comprehensive credit type there must be exactly one type share
        // entry; its credit type must be a single selection (comma-separated numbers mean several)
        // and must match the number of the head credit type.
        if (!isComprehensive) {
            // 如果授信类别为“专项授信”，类别共享分录中的授信类别必须和授信类别一致
            int size = typeEntries.size();
            if (size == 0) {
                throwException(ResManager.loadKDString("授信类别为专项授信时，类别共享分录不能为空。", "CreditLimitBatchImportPlugin_7", "tmc-creditm-common"));
            } else if (size > 1) {
                throwException(ResManager.loadKDString("授信类别为专项授信时，类别共享分录不能有多条。", "CreditLimitBatchImportPlugin_8", "tmc-creditm-common"));
            } else {
                String typeNumber = typeEntries.getJSONObject(0).getJSONObject("t_credittype")
                        .getString("number");
                if (typeNumber.contains(",")) {
                    throwException(ResManager.loadKDString("授信类别为专项授信时，类别共享分录的授信类别只能单选。", "CreditLimitBatchImportPlugin_9", "tmc-creditm-common"));
                }
                if (!StringUtils.equals(credittypeDo.getString("number"), typeNumber)) {
                    throwException(ResManager.loadKDString("授信类别为专项授信时，类别共享分录的授信类别必须和授信类别一致。", "CreditLimitBatchImportPlugin_10", "tmc-creditm-common"));
                }
            }
        }

    }

    private static void verifyEntryOrg(Map<String, Object> rowdata) {
        // 是否集团授信
        boolean isGroupLimit = (Boolean) rowdata.get("isgrouplimit");
        // 是否向下共享
        String orgShareType = (String) rowdata.get("orgsharetype");
        // Down sharing only tightens the rules when the limit is also a group limit.
        boolean isGroupAndDownShare = isGroupLimit && OrgShareTypeEnum.DOWNSHARE
                .getValue().equals(orgShareType);

        JSONArray orgEntries = (JSONArray) rowdata.get("entry_org");
        // At least one organization share entry is required, which also guarantees that entry 0
        // exists for the non-group check below.
        if (orgEntries == null || orgEntries.size() == 0) {
            throwException(ResManager.loadKDString("组织共享分录不能为空。", "CreditLimitBatchImportPlugin_2", "tmc-creditm-common"));
        }
        for (Object orgEntry : orgEntries) {
            BigDecimal ototalamt = ((JSONObject) orgEntry).getBigDecimal("o_totalamt");
            BigDecimal osingleamt = ((JSONObject) orgEntry).getBigDecimal("o_singleamt");
            // Each organization entry may have an allocated or a limited amount, but not both.
            if (EmptyUtil.isNoEmpty(ototalamt) && EmptyUtil.isNoEmpty(osingleamt)) {
                throwException(ResManager.loadKDString("组织共享分录，分配额度、限定额度不能同时存在。", "CreditLimitBatchImportPlugin_15", "tmc-creditm-common"));
            }
        }

        // A non-group limit allows a single entry, and its fund organization number must equal the
        // head org number.
        if (!isGroupLimit) {
            // 非集团授信 组织共享分录中的资金组织必须等于授信主体，且只能有一条组织记录
            if (orgEntries.size() > 1) {
                throwException(ResManager.loadKDString("非集团授信，只能添加一条组织共享记录。", "CreditLimitBatchImportPlugin_5", "tmc-creditm-common"));
            }
            JSONObject orgEntry = (JSONObject) orgEntries.get(0);
            JSONObject oorg = orgEntry.getJSONObject("o_org");
            JSONObject org = (JSONObject) rowdata.get("org");
            String oOrgNumber = oorg.getString("number");
            String orgNumber = org.getString("number");
            if (!StringUtils.equals(oOrgNumber, orgNumber)) {
                throwException(ResManager.loadKDString("非集团授信,组织共享记录的资金组织必须和授信主体相同。", "CreditLimitBatchImportPlugin_6", "tmc-creditm-common"));
            }
        }

        if (isGroupAndDownShare) {
            // 如果是集团授信并且组织共享的方式是向下共享，组织共享记录中资金组织只能单选
            for (Object orgEntryObj : orgEntries) {
                JSONObject orgEntry = (JSONObject) orgEntryObj;
                JSONObject oorg = orgEntry.getJSONObject("o_org");
                String oOrgNumber = oorg.getString("number");
                if (oOrgNumber.contains(",")) {
                    throwException(ResManager.loadKDString("集团授信并且组织共享方式为向下共享时,组织共享记录的资金组织只能单选。", "CreditLimitBatchImportPlugin_4", "tmc-creditm-common"));
                }
            }
        }

    }

    //构建树形结构
    private static void buildTree(JSONArray entrys, String field) {
        // 分录或字段为空时不处理
        if (EmptyUtil.isEmpty(entrys) || EmptyUtil.isEmpty(field)) {
            return;
        }
        // Maps each number listed in a multi-select entry to that entry's id; a single-select
        // entry then takes as pid the id of a multi-select entry listing its number, or 0. Parents
        // must come before their children, because the map grows during the loop: with A "01,02",
        // then B "02", then C "03", B's pid is A's id and C's pid is 0. If two parents list one
        // number, the later one wins.
        Map<String, Long> map = new HashMap<>(16);
        for (Object entry : entrys) {
            JSONObject jsonObject = (JSONObject) entry;
            JSONObject fieldValue = jsonObject.getJSONObject(field);
            String number = fieldValue.getString("number");
            String[] split = number.split(",");
            if (split.length > 1) {
                // An id already on the entry is kept; the freshly generated global id is used only
                // when it is empty.
                long globalId = DBServiceHelper.genGlobalLongId();
                Long id = jsonObject.getLong("id");
                if (EmptyUtil.isEmpty(id)) {
                    id = globalId;
                }
                jsonObject.put("id", id);
                for (String s : split) {
                    map.put(s, id);
                }
            } else {
                Long parentId = map.get(split[0]);
                jsonObject.put("pid", EmptyUtil.isEmpty(parentId) ? 0L : parentId);
                long globalId = DBServiceHelper.genGlobalLongId();
                Long id = jsonObject.getLong("id");
                if (EmptyUtil.isEmpty(id)) {
                    id = globalId;
                }
                jsonObject.put("id", id);
            }

        }
    }

    /**
     * Organization entries form a tree only when the share type is not down share, and type
     * entries only when the credit type is comprehensive. The lookup result is used without a null
     * check, so verifyData should have run on the row first.
     */
    public static void buildTree(Map<String, Object> rowdata) {
        String orgShareType = (String) rowdata.get("orgsharetype");
        JSONObject credittype = (JSONObject) rowdata.get("credittype");
        boolean isDownShare = OrgShareTypeEnum.DOWNSHARE.getValue().equals(orgShareType);
        JSONArray orgEntrys = (JSONArray) rowdata.get("entry_org");
        JSONArray typeEntrys = (JSONArray) rowdata.get("entry_type");
        if (!isDownShare) {
            buildTree(orgEntrys, "o_org");
        }
        // 按导入属性查询授信类别
        String prop = credittype.getString("importprop");
        DynamicObject credittypeDo = TmcDataServiceHelper.loadSingleFromCache("cfm_credittype",
                "iscomprehensive", new QFilter[]{new QFilter(prop, "=", credittype.getString(prop))});
        boolean isComprehensive = credittypeDo.getBoolean("iscomprehensive");
        if (isComprehensive) {
            buildTree(typeEntrys, "t_credittype");
        }
    }

    /**
     * The message is built with String.format, so templates with %s, such as the unknown credit
     * type message, get the args substituted.
     */
    public static void throwException(String format, Object... args) {
        String exMsg = String.format(format, args);
        throw new KDBizException(exMsg);
    }

}

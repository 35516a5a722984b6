/*
 * Finds the branch number the bank needs for an account and caches it as an account property.
 * getAreaCode(BankAcnt) first uses the account's stored code, then a city match, then a province
 * match against CMBStore. Only when neither city nor province is filled does it query the bank by
 * account number, through pack, PostUtil.sendMsg, parse and parseAreaCode. The balance services
 * reach this class through the lazily created shared instance from getInstance.
 */
package kd.ebg.aqap.banks.cmb.opa.service.areacode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.opa.area.CMBArea;
import kd.ebg.aqap.banks.cmb.opa.area.CMBStore;
import kd.ebg.aqap.banks.cmb.opa.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 招行查询分行号服务类
 */
public class AreaCodeImpl extends AbstractBankXmlImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
    /**
     * Held in a volatile field so that the unlocked first check in getInstance never sees a
     * half-built object.
     */
    public static volatile AreaCodeImpl instance;

    public AreaCodeImpl() {
    }

    /**
     * Double-checked creation: only the first caller to find the field null inside the lock (taken
     * on CMBStore's class object) builds the instance, and later calls return it without locking.
     */
    public static AreaCodeImpl getInstance() {
        if (null == instance) {
            synchronized (CMBStore.class) {
                if (null == instance) {
                    instance = new AreaCodeImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 通过银行卡号去查询所属分行行号
     */
    public String getAreaCode(String accno) {
        // When the inherited throttle check refuses the call, no request is sent; a service
        // exception quoting getInterval() in milliseconds is thrown instead.
        if (canDoIt()) {

            try {
                String requestStr = pack(accno);
                String responseStr = PostUtil.sendMsg(requestStr);
                return parse(responseStr);
            } catch (Exception e) {
                // Any failure while packing, sending or parsing, including a non-success bank code
                // from parseAreaCode, is logged and rethrown as a service exception carrying the
                // original message and cause.
                logger.error("查询分行号出现异常:" + e.getMessage());
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询分行号失败:%s", "AreaCodeImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
            }

        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("接口限流 调用频率为 : %s毫秒", "AreaCodeImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]), getInterval()));
        }

    }

    /**
     * A non-empty stored code is returned as is and nothing is saved. A city or province that
     * finds no match throws right away, without falling back to the bank query.
     */
    public String getAreaCode(BankAcnt acnt) {
        String accNo = acnt.getAccNo();
        String branchNo = acnt.getAreaCode();
        if (StringUtils.isEmpty(branchNo)) {
            String province = acnt.getProvince();
            String city = acnt.getCity();
            if (!StringUtils.isEmpty(city)) {
                // 城市存在用城市去匹配
                CMBArea cmbArea = CMBStore.getInstance().matchCity(city);
                if (cmbArea == null) {
                    logger.error("通过matchCity方法查询分行号失败");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询分行号失败", "AreaCodeImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
                }
                branchNo = cmbArea.getBranchBankCode();
            } else if (!StringUtils.isEmpty(province)) {
                // 城市不存在但省份存在 用省份去匹配
                CMBArea cmbArea = CMBStore.getInstance().matchProvince(province);
                if (cmbArea == null) {
                    logger.error("通过matchProvince方法查询分行号失败");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询分行号失败", "AreaCodeImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
                }
                branchNo = cmbArea.getBranchBankCode();
            } else {
                branchNo = getAreaCode(accNo);
            }
            // Saves only non-empty results, because the bank query can return an empty string.
            // Later calls for the same account can then take the stored-code path.
            if (StringUtils.isNotEmpty(branchNo)) {
                ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
                objectPropertyService.saveAcntProperties("bank_area_code", branchNo, accNo);
            }
        }
        return branchNo;
    }

    public long getBankInterval() {
        return 0L;
    }

    /**
     * The request body carries the account number under fctval. The head is built from business
     * code NTACCBBK and a freshly generated sequence, and MsgPacker produces the final outgoing
     * text.
     */
    public String pack(String accno) {
        JSONObject body = new JSONObject();
        body.put("fctval", accno);
        String bizCode = "NTACCBBK";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject json = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(json, logger, bizCode);
    }

    public String parse(String responseStr) {
        String res = MsgParser.getReceMsg(responseStr, logger);
        return parseAreaCode(res);

    }

    /**
     * Rejects any response whose code is not SUC0000, compared ignoring case, and uses the bank's
     * message in the error. Otherwise it reads response.body.ntaccbbkz and keeps bbknbr from the
     * last entry. With entries A and B it returns B's number, and an empty array returns "".
     */
    public String parseAreaCode(String res) {

        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {

            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "AreaCodeImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("ntaccbbkz");
        String areaCode = "";
        for (int i = 0; i < array.size(); i++) {
            JSONObject detail = array.getJSONObject(i);
            detail.getString("fctval");
            areaCode = detail.getString("bbknbr");
        }

        return areaCode;
    }
}

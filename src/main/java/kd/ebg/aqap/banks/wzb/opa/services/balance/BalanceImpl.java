/*
 * Reads one account's current balance from the bank in a single synchronous JSON call. doBiz
 * builds the URL from the configured base address, pack puts the account number into the common
 * request body, and PostUtil sends it. parse unwraps the reply and turns the balance in its data
 * object into one BalanceInfo. Any exception on this path is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.wzb.opa.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.constants.Constants;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 查询余额
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    /**
     * Only the account number is added to the body from PackerUtil.getBody; currency and the other
     * request fields are not sent.
     */
    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();

        JSONObject body = PackerUtil.getBody();

        body.put("payAcctNo", acnt.getAccNo());

        return JSONObject.toJSONString(body);
    }

    /**
     * MsgParser.getReceMsg unwraps the raw reply before JSON parsing. A missing data object or
     * payAcctBal fails here and reaches the caller through doBiz as a service exception. The
     * balance must be a plain decimal such as "1234.56", because, unlike in DetailImpl, commas are
     * not stripped and new BigDecimal rejects them.
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        String result = MsgParser.getReceMsg(rspStr);
        JSONObject response = JSONObject.parseObject(result);

        JSONObject data = response.getJSONObject("data");

        String Balance = data.getString("payAcctBal");

        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        // The currency is copied from the request rather than read from the reply.
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        BigDecimal bal = new BigDecimal(Balance);
        balanceInfo.setCurrentBalance(bal);
        //余额时间取当前时间
        balanceInfo.setBalanceDateTime(LocalDateTime.now());

        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "developer_a";
    }

    @Override
    public String getBizCode() {
        return Constants.BALANCE_TRANSCODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询接口",
                "BalanceImpl_0", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public boolean async() {
        return false;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        // The path ends with the same string that getBizCode returns.
        String url = GetStore.getBaseUrl() + "/V1/P01502/S01/queryeaccountbalance";
        try {
            String rqstStr = this.pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr, url);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}

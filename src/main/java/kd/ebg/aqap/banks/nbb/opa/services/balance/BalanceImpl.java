/*
 * Queries one account's balance from the bank's open API and turns the first account record in the
 * reply into a single BalanceInfo. doBiz initialises the SDK for the request's customer and builds
 * a Data object with the configured custId, the account number and the request's date range. It
 * sends that object through NBBUtil as accInfo/queryAccount and then reads Data.retCode, where any
 * value other than 0000 raises a service exception carrying retMsg. pack and parse return null
 * because doBiz builds the request and reads the reply itself.
 */
package kd.ebg.aqap.banks.nbb.opa.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class BalanceImpl extends AbstractBalanceImpl implements IHisBalance , IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);
    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            JSONObject reqStr = new JSONObject();
            // custId is read from the bank parameters of the current request context, not from the
            // request object.
            String custId = RequestContextUtils.getBankParameterValue("custId");
            String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            JSONObject data = new JSONObject();
            data.put("custId",custId);
            JSONArray acnt = new JSONArray();
            acnt.add(request.getAcnt().getAccNo());
            data.put("bankAccList",acnt);
            data.put("beginDate",startDate);
            data.put("endDate",endDate);
            // The paging values are sent as text, and only the first page of ten rows is
            // requested.
            data.put("pageSize","10");
            data.put("currentPage","1");
            reqStr.put("Data",data);
            ret = NBBUtil.send("accInfo","queryAccount",reqStr.toJSONString(),getBizDesc());
        }catch (Exception e){
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行请求出现异常", "BalanceImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        if(!"0000".equalsIgnoreCase(code)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额出错,银行返回错误:%s", "BalanceImpl_3", "ebg-aqap-banks-nbb-opa", new Object[0]), msg));
        }
        JSONArray acntList = retData.getJSONArray("list");
        // Only the first element of list is read, and an empty list makes getJSONObject(0) throw.
        JSONObject acc = acntList.getJSONObject(0);
        String bal = acc.getString("bal");
        String lastTime = acc.getString("lastTime");
        String curCode = acc.getString("curCode");
        // lastTime must match yyyy-MM-dd HH:mm:ss exactly, or parse throws DateTimeParseException.
        LocalDateTime updateTime = LocalDateTime.parse(lastTime,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setCurrentBalance(new BigDecimal(bal));
        balanceInfo.setBalanceDateTime(updateTime);
        // The available balance is filled from the same bal field as the current balance, so both
        // hold the same amount.
        balanceInfo.setAvailableBalance(new BigDecimal(bal));
        balanceInfo.setBankAcnt(request.getAcnt());
        balanceInfo.setBankCurrency(curCode);

        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "tmsReport/queryAccount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户信息查询接口", "BalanceImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String resp) {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        // Returns the date 365 days before today's system date.
        return LocalDate.now().minusDays(365);
    }

    @Override
    public boolean async() {
        return false;
    }
}

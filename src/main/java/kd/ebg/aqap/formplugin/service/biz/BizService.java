/*
 * Builds requests for three dispatched business services under "ebg"/"aqap": today's balance of an
 * account, a page of account transaction details, and a connectivity ping for a bank login. Each
 * request gets an EBHeader whose extData JSON holds one sequence value from
 * Sequence.gen18Sequence, used for all three logger numbers. Each response that carries an
 * exception is turned into an EBBizException with the same message. Before pinging, the service
 * loads the bank login and reads its "ip" and "exchangePort" settings through getMonitorData. If
 * either setting is missing, it fails before any dispatch takes place.
 */
package kd.ebg.aqap.formplugin.service.biz;

import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequestBody;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequestBody;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequestBody;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.model.BankLoginBean;
import kd.ebg.aqap.common.model.repository.DetailInfoArchiveRepository;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.formplugin.exception.EBBizException;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BizService {

    private Logger logger = LoggerFactory.getLogger(BizService.class);

    @Autowired
    private BankAcntRepository bankAcntRepository;

    @Autowired
    private DetailSyncRecordRepository detailSyncRecordRepository;

    @Autowired
    private DetailInfoRepository detailInfoRepository;

    @Autowired
    private DetailInfoArchiveRepository detailInfoArchiveRepository;

    @Autowired
    private BankLoginRepository bankLoginRepository;

    @Autowired
    private BankLoginConfigService bankLoginConfigService;



    /**
     * The account must exist for the account number and customer, since its currency is read below
     * without a null check.
     */
    public BatchBalanceResponse todayBalance(String customerID, String accNo) {
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accNo, customerID);
        BatchBalanceRequest balanceRequest = new BatchBalanceRequest();
        EBHeader header = new EBHeader();
        header.setAccNo(accNo);
        header.setBizType("batchBalance");
        header.setSubBizType("batch_balance");
        header.setClientName("JDY");
        header.setClientVersion("1.0");
        header.setCustomId(customerID);

        // The same value fills all three logger fields, so every log line of this request shares
        // one id.
        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        header.setExtData(object.toString());

        String currency = bankAcnt.getCurrency();
        // Falls back to "CNY" when StringUtil.isNil reports the account's currency as empty.
        if (StringUtil.isNil(currency)) {
            currency = "CNY";
        }
        header.setCurrency(currency);

        header.setRequestTime(System.currentTimeMillis());

        BatchBalanceRequestBody body = new BatchBalanceRequestBody();
        balanceRequest.setHeader(header);
        balanceRequest.setBody(body);

        // Start and end are both today's date in the JVM's default time zone, formatted as
        // eight-digit yyyyMMdd by BASIC_ISO_DATE.
        body.setStartDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setAccNos(Lists.newArrayList(accNo));
        // Only a fastjson JSONException is wrapped here; a null response is returned as null, and
        // other runtime exceptions pass through unchanged.
        try {
            BatchBalanceResponse balanceResponse = (BatchBalanceResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balance", "balance", balanceRequest);
            if (Objects.nonNull(balanceResponse) && Objects.nonNull(balanceResponse.getException())) {
                throw new EBBizException(balanceResponse.getException().getMessage());
            }
            return balanceResponse;
        } catch (JSONException e) {
            throw new EBBizException(e);
        }
    }

    /**
     * The currency comes from the caller with no default, and async is fixed to false, so one
     * page, chosen by pageNum and pageSize, comes back in this call.
     */
    public DetailResponse detail(String customerID, String accNo, LocalDate startDate, LocalDate endDate, String currency, Integer isKeyRepeat, int pageNum, int pageSize, boolean downloadFromBank) {
        DetailRequest detailRequest = new DetailRequest();
        DetailRequestBody body = new DetailRequestBody();
        detailRequest.setBody(body);
        EBHeader header = new EBHeader();
        detailRequest.setHeader(header);
        header.setAccNo(accNo);
        header.setBizType("detail");
        header.setSubBizType("");
        header.setClientName("COSMIC-EBG");
        header.setCustomId(customerID);
        header.setClientVersion("1.0");
        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());

        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        header.setExtData(object.toString());

        body.setStartDate(startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setPageNum(pageNum);
        body.setPageSize(pageSize);
        body.setIsKeyRepeat(isKeyRepeat);
        body.setAsync(false);
        body.setDownloadFromBank(downloadFromBank);
        // The serial number joins the account number with the two eight-digit dates, so calls for
        // the same account and range build the same serial number.
        body.setSerialNo(accNo + startDate.format(DateTimeFormatter.BASIC_ISO_DATE) + endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        try {
            DetailResponse detailResponse = (DetailResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "detail", "detail", detailRequest);
            if (Objects.nonNull(detailResponse) && Objects.nonNull(detailResponse.getException())) {
                throw new EBBizException(detailResponse.getException().getMessage());
            }
            return detailResponse;
        } catch (JSONException e) {
            throw new EBBizException(e);
        }
    }


    /**
     * Pings the bank's front-end machine for one login of a customer.
     */
    public MonitorResponse ping(String customID,String bankLoginID) {
        MonitorRequest monitorRequest = new MonitorRequest();
        MonitorRequestBody body = new MonitorRequestBody();
        body.setBizType("ping");
        body.setSubType("ping");

        BankLoginKey key = new BankLoginKey();
        key.setCustomId(customID);
        key.setBankLoginId(bankLoginID);
        // The login is found by its key of custom id and login id, and it must exist, since its
        // fields are read without a null check.
        BankLogin bankLogin = bankLoginRepository.findById(key);

        String bankVersion = bankLogin.getBankVersionId();
        String bankName = bankLogin.getBankName();
        List<BankLoginBean> monitorData = getMonitorData(customID,bankLogin.getBankVersionId(), bankLoginID, bankLogin.getBankName());
        String data = com.alibaba.fastjson.JSONObject.toJSONString(monitorData);
        // An empty list means the login has no "ip" or no "exchangePort" setting; the message is
        // loaded from resources under key "BizService_0".
        if (monitorData.isEmpty()) {
            throw new EBBizException(ResManager.loadKDString("前置机ip或端口配置项不存在","BizService_0", "ebg-aqap-formplugin", new Object[0]));
        }

        body.setData(data);

        monitorRequest.setBody(body);
        EBHeader header = new EBHeader();
        // The request has no account number, and its currency is fixed to "CNY".
        header.setAccNo(null);
        header.setCustomId(customID);
        header.setBizType("ping");
        header.setSubBizType("ping");
        header.setClientName("EBG AQAP");
        header.setClientVersion("1.0");
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());

        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        // Unlike the balance and detail requests, extData here also carries the bank version and
        // login ids.
        object.put("bankVersionID", bankVersion);
        object.put("bankLoginID", bankLoginID);
        header.setExtData(object.toString());

        monitorRequest.setHeader(header);

        // There is no JSONException catch around this call, so any exception from the dispatch
        // propagates as thrown.
        MonitorResponse monitorResponse = (MonitorResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "ping", "ping", monitorRequest);
        if (Objects.nonNull(monitorResponse) && Objects.nonNull(monitorResponse.getException())) {
            throw new EBBizException(monitorResponse.getException().getMessage());
        }
        return monitorResponse;
    }

    /**
     * 获取连接银行前置机的必要信息(ip和端口)
     */
    private List<BankLoginBean> getMonitorData(String customID, String bankVersionID, String bankLoginID, String bankName) {
        // The list holds at most one bean, added only when both ip and port were found.
        List<BankLoginBean> bankLoginList = new ArrayList<>(1);

        List<BankLoginConfigKVN> configKVNS = this.bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID,customID);
        String bankLoginIP = "";
        String bankLoginPort = "";
        // Setting ids are compared ignoring case; if an id appears more than once, the last value
        // read wins.
        for (BankLoginConfigKVN configKVN : configKVNS) {
            if ("ip".equalsIgnoreCase(configKVN.getBankConfigID())) {
                bankLoginIP = configKVN.getBankConfigValue();
            } else if ("exchangePort".equalsIgnoreCase(configKVN.getBankConfigID())) {
                bankLoginPort = configKVN.getBankConfigValue();
            }
        }

        if (StringUtil.isNotNil(bankLoginIP) && StringUtil.isNotNil(bankLoginPort)) {
            BankLoginBean bankLoginBean = new BankLoginBean();
            bankLoginBean.setIp(bankLoginIP);
            // A port value that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, which propagates out of ping.
            bankLoginBean.setPort(Integer.parseInt(bankLoginPort));
            bankLoginBean.setBankVersionId(bankVersionID);
            bankLoginBean.setBankLoginId(bankLoginID);
            bankLoginBean.setBankLoginName(bankName);
            // Email and phone are set to empty strings, since the login settings read here supply
            // neither.
            bankLoginBean.setEmail("");
            bankLoginBean.setPhoneNum("");
            bankLoginList.add(bankLoginBean);
        }
        return bankLoginList;
    }

}

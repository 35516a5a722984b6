/*
 * Queries the daily historical balances of one account over a date range. hisBalance fills a
 * QHISBAL request with the account number, the currency and start and end dates formatted as
 * yyyyMMdd. It sends the request through GetStore's client to the meahisbalqry URI and passes the
 * typed response to BalanceParser.parseHisBalanceBalance, which returns one entry per returned
 * date. Any exception raised while building, sending or parsing is wrapped in a service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountMeahisbalqryRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * <pre>
 *    历史余额查询实现类
 * </pre>
 */
public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryBalanceImpl.class);

    /**
     * <pre>
     *     这个方法目前是保留给开发人员的，告诉开发人员这个类的开发者是谁
     * </pre>
     */
    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        // Matches the transCode set in the request body, keeping the registered code and the code
        // sent to the bank the same.
        return "QHISBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询历史余额", "HistoryBalanceImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }


    /**
     * 历史余额
     */
    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest rqst) {
        // The base URL and URI are joined by plain concatenation at 358, so the base URL must end
        // with a slash.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/account/meahisbalqry/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {

            MybankEnterpriseAccountMeahisbalqryRequestV1.MybankEnterpriseAccountMeahisbalqryRequestBizV1 bizContent = new MybankEnterpriseAccountMeahisbalqryRequestV1.MybankEnterpriseAccountMeahisbalqryRequestBizV1();

            // This Date feeds only the HHmmssSSS request time; the request date comes from
            // TestDateUtil.
            Date date = new Date();

            // A null account, or null start or end dates passed to formatDate, raises an exception
            // that is caught at 367 and wrapped.
            BankAcnt acnt = rqst.getAcnt();
            //业务代码--->历史余额查询：QHISBAL
            bizContent.setTransCode("QHISBAL");
            //企业方请求时间--->日期格式yyyyMMdd
            bizContent.setTranDate(TestDateUtil.getDate());
            //企业方请求时间--->时间格式HHmmssSSS
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            //国际化标识：zh_CN为中文简体 en_US 为英文
            bizContent.setLanguage("zh_CN");
            //企业方订单号
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            //待查询账号
            bizContent.setAccountNo(acnt.getAccNo());
            //币种
            bizContent.setCurrency(rqst.getBankCurrency());
            //开始日期
            bizContent.setBeginDate(LocalDateUtil.formatDate(rqst.getStartDate(), "yyyyMMdd"));
            //结束日期
            bizContent.setEndDate(LocalDateUtil.formatDate(rqst.getEndDate(), "yyyyMMdd"));

            MybankEnterpriseAccountMeahisbalqryRequestV1 request = new MybankEnterpriseAccountMeahisbalqryRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);

            logger.info("历史余额查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // The client call gets its own 18-character sequence, separate from the order number
            // set in the body.
            MybankEnterpriseAccountMeahisbalqryResponseV1 response = client.execute(request, Sequence.gen18Sequence());
            logger.info("历史余额查询银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // 历史余额解析
            return new BalanceParser().parseHisBalanceBalance(rqst, response);

        } catch (Exception e) {
            // The original exception is wrapped directly, whereas BalanceImpl builds a formatted
            // message that also carries the cause.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }
}

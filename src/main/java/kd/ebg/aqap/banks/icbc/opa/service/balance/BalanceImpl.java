/*
 * Queries the current-day balance of one account through the bank's open API client. balance
 * builds a QACCBAL request holding a single account record, sends it with the client and base URL
 * taken from GetStore, and hands the typed response to BalanceParser.parseTodayBalance. Any
 * exception raised while building, sending or parsing is rethrown as a service exception whose
 * text carries the exception message plus its cause, when there is one.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountQaccbalRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * <pre>
 *    余额查询实现类
 * </pre>
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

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
        // Same value that balance puts into the request's transCode, so the registered business
        // code and the code sent to the bank stay the same.
        return "QACCBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额", "BalanceImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    /**
     * <pre>
     *     余额查询报文组装成业务请求参数
     * </pre>
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    /**
     * <pre>
     *     余额查询返回报文解析成业务返回参数
     * </pre>
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String bankResponseStr) {

        return null;
    }

    /**
     * 当日余额
     */
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest rqst) {
        // The service URL is built by plain concatenation at 131 with no separator added, so the
        // base URL must supply its own trailing slash.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/account/qaccbal/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {

            MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestBizV1 bizContent = new MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestBizV1();

            // A single Date supplies the HHmmssSSS request time; the request date comes separately
            // from TestDateUtil.
            Date date = new Date();
            //业务代码--->余额查询：QACCBAL
            bizContent.setTransCode("QACCBAL");
            //企业方请求时间--->日期格式yyyyMMdd
            bizContent.setTranDate(TestDateUtil.getDate());
            //企业方请求时间--->时间格式HHmmssSSS
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            //国际化标识：zh_CN为中文简体 en_US 为英文
            bizContent.setLanguage("zh_CN");
            //企业方订单号
            bizContent.setfSeqno(Sequence.gen18Sequence());
            //总笔数
            bizContent.setTotalNum(1);

            // The CIS number and the operator login come from bank parameters in the current
            // request context and are copied into the request as returned.
            String cis = RequestContextUtils.getBankParameterValue("cis");
            //企业CIS号
            bizContent.setCis(cis);
            //银行代码
            bizContent.setBankCode("102");
            //操作员标识，企业网银操作员用户名
            String cer_name = RequestContextUtils.getBankParameterValue("cer_name");
            bizContent.setLoginId(cer_name);

            // A null account or a failure in any getter here is caught at 140 and surfaces as a
            // service exception, not as a raw runtime error.
            BankAcnt acnt = rqst.getAcnt();
            ArrayList<MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1> rds = new ArrayList<>();
            MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1 rd = new MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1();

            //待查询账号
            rd.setAccountNo(acnt.getAccNo());
            //币种
            rd.setCurrency(rqst.getBankCurrency());
            //待查询账号企业方流水号
            rd.setiSeqno("1");
            //银行代码
            rd.setBankType("102");

            rds.add(rd);

            bizContent.setRd(rds);

            MybankEnterpriseAccountQaccbalRequestV1 request = new MybankEnterpriseAccountQaccbalRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);

            // Logs the whole request serialised as JSON before sending, and the whole response
            // after it, so the bank exchange can be traced.
            logger.info("余额查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterpriseAccountQaccbalResponseV1 response = client.execute(request, Sequence.gen18Sequence());
            logger.info("余额查询银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // 当日余额解析
            return new BalanceParser().parseTodayBalance(rqst, response);

        } catch (Exception e) {
            // When a cause exists it is appended after "||", giving for example
            // "timeout||java.net.SocketTimeoutException: Read timed out"; with no cause only the
            // message remains.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "BalanceImpl_7", "ebg-aqap-banks-icbcasia-dc", new Object[0]), e.getMessage() + causeMsg));
        }
    }

}

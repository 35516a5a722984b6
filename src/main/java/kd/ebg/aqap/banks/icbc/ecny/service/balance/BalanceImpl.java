/*
 * Queries the current balance of one account through the bank's QDCBAL service. The balance method
 * builds a request with a single record from the BankBalanceRequest and sends it with the client
 * and base URL supplied by GetStore. It then hands the typed response to BalanceParser, which
 * returns the result. The string-based pack and parse hooks return null, because the exchange goes
 * through typed request and response objects. Any error while building, sending or parsing is
 * logged and rethrown as a service exception.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.balance;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQdcbalRequestV1;
import com.icbc.api.response.MybankEnterprisePayQdcbalResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.util.GetStore;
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
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

/**
 * 余额查询接口抽象
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    /**
     * 模块开发人员
     */
    @Override
    public String getDeveloper() {
        return "dev";
    }

    /**
     * 获取银企联交易码
     * @return 银企联交易码
     */
    @Override
    public String getBizCode() {
        // Business code for this operation; the same literal is also sent as the transaction code
        // inside the request body.
        return "QDCBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("银企互联数字人民币余额查询","BalanceImpl_0","ebg-aqap-banks-icbc-ecny", new Object[0]);
    }

    /**
     * 获取余额查询对象，开始执行余额查询操作
     * @param rqst
     * @return
     */
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest rqst) {
        // The service URL is the base URL followed by the relative URI with no separator added, so
        // the base value must end with a slash for the path to join correctly.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qdcbal/V1";
        DefaultIcbcClient client=GetStore.getClient();
        try {
            MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestBizV1 bizContent = new MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestBizV1();
            // One Date instance feeds both the date and time fields, so the two describe the same
            // moment.
            Date date=new Date();
            bizContent.setTransCode("QDCBAL");
            // When the bank parameter signDate4Test is non-empty, its value replaces today's date
            // in the tranDate field, while the time field still comes from the clock.
            String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
            if(StringUtils.isEmpty(signDate4Test))
                bizContent.setTranDate(DateTimeUtils.format(date,"yyyyMMdd"));
            else
                bizContent.setTranDate(signDate4Test);
            // The HHmmssSSS pattern includes milliseconds, so 14:05:09.123 is sent as 140509123.
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // A fresh sequence number is generated for every request body; a second, separate one
            // is generated for the execute call below.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // The total is 1 because exactly one record, for the requested account, is added to
            // the rd list.
            bizContent.setTotalNum(1);
            BankAcnt acnt=rqst.getAcnt();
            List<MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestRdV1> rds=new ArrayList<>();
            MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestRdV1 rd=new MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestRdV1();
            rd.setAccountNo(acnt.getAccNo());
            rd.setCurrency(rqst.getBankCurrency());
            // Sequence number of the record within this request; with a single record it is always
            // "1".
            rd.setiSeqNo("1");
            rds.add(rd);
            bizContent.setRd(rds);
            MybankEnterprisePayQdcbalRequestV1 request = new MybankEnterprisePayQdcbalRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("余额查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Request and response are both logged as JSON before and after the call, so the full
            // exchange appears in the log.
            MybankEnterprisePayQdcbalResponseV1 response = client.execute(request, Sequence.gen18Sequence());
            logger.info("余额查询银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // BalanceParser throws on a gateway or record failure, so a normal return always
            // carries exactly one BalanceInfo.
            return new BalanceParser().parseTodayBalance(rqst, response);
        }catch (Exception e){
            // Exceptions from the client and from the parser both land here; only the message is
            // logged before the exception is wrapped.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }




    /**
     * 封装余额查询报文请求体
     * @param bankBalanceRequest 余额查询请求信息
     * @return 余额查询报文请求字符串
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // Returns null; the request body is built inside balance instead.
        return null;
    }

    /**
     * 解析银行返回余额查询响应报文
     * @param bankBalanceRequest 余额查询请求信息
     * @param s 余额查询银行返回响应报文
     * @return 银行余额查询响应信息
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {
        // Returns null; the response is parsed by BalanceParser instead.
        return null;
    }
}

/*
 * Queries ICBC for one account's balance reconciliation records between a start and end month and
 * turns those flagged 3 into BalanceReconciliationDetail objects. doBiz fills the same fixed
 * transaction fields as the submission call in BalanceReconciliationImpl, then adds the month
 * range and account. It sends the request through the GetStore client and base URL. Each matching
 * record yields a detail with account, currency, month, balance and statement number. That
 * statement number is what BalanceReconciliationImpl later sends back as its dzdNo field.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseReconctilationYdzqrybalRequestV1;
import com.icbc.api.response.MybankEnterpriseReconctilationYdzqrybalResponseV1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

public class BalanceStatementImpl extends AbstractBalanceStatementImpl implements IBalanceStatement {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementImpl.class);

    /**
     * A fixed value of 6, independent of any request.
     */
    public int getMonthSpan() {
        return 6;
    }

    @Override
    public EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest request) {
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/reconctilation/ydzqrybal/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseReconctilationYdzqrybalRequestV1.MybankEnterpriseReconctilationYdzqrybalRequestBizV1 bizContent = new MybankEnterpriseReconctilationYdzqrybalRequestV1.MybankEnterpriseReconctilationYdzqrybalRequestBizV1(); // 构造请求业务参数model
            MybankEnterpriseReconctilationYdzqrybalRequestV1 icbcRequest = new MybankEnterpriseReconctilationYdzqrybalRequestV1();
            Date date = new Date();
            bizContent.setTransCode("YDZQRYBAL");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            // Start and end months from the request are passed through unchanged as the begin and
            // end dates.
            bizContent.setBeginDate(request.getStartMonth());
            bizContent.setEndDate(request.getEndMonth());
            bizContent.setAccNo(request.getAccNo());
            icbcRequest.setServiceUrl(BASE_URL + "/" + URI);

            // 设置业务参数
            icbcRequest.setBizContent(bizContent);
            logger.info("余额对账查询待经办记录请求参数:\n"+JSONObject.fromObject(icbcRequest).toString());
            //通过client对象的execute方法来调用API
            MybankEnterpriseReconctilationYdzqrybalResponseV1 response = client.execute(icbcRequest);
            // The list exists before any record is read, so a response with no matching records
            // yields an empty list rather than null.
            List<BalanceReconciliationDetail> detailList = new ArrayList<>(10);
            if (!response.isSuccess()) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s", "BalanceParser_6",
                                "ebg-aqap-banks-icbc-opa", new Object[0]),
                                response.getReturnMsg(), response.getReturnCode(),
                                response.getReturnMsg()));
            }

            // If getRd returned null, the loop would throw and the catch below would wrap it as a
            // service exception.
            List<MybankEnterpriseReconctilationYdzqrybalResponseV1.MybankEnterpriseReconctilationYdzqrybalResponseRdV1> rd = response.getRd();
            for (MybankEnterpriseReconctilationYdzqrybalResponseV1.MybankEnterpriseReconctilationYdzqrybalResponseRdV1 record :
                    rd) {
                String accNo = record.getAccNo();
                String dzdNo = record.getDzdNo();
                String dzFlag = record.getDzFlag(); // 只取待经办的记录
                logger.info("解析待经办记录:\n"+JSONObject.fromObject(record).toString());
                // The comparison is called on the record's own flag, so a record with no flag
                // throws and fails the whole query; records with any other flag are skipped.
                if (dzFlag.equalsIgnoreCase("3")) {
                    String currCode = record.getCurrCode();

                    Long balance = record.getBalance();
                    String dzDate = record.getdZGenDate();
                    BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
                    detail.setAccNo(accNo);
                    detail.setCurrency(currCode);
                    // The month is the first six characters of the generation date, so a
                    // year-month-day digit string keeps only its year and month; a shorter value
                    // throws.
                    detail.setMonth(dzDate.substring(0,6));
                    // Building the BigDecimal unboxes the Long, so a missing balance throws.
                    // Dividing by 100 always terminates, so no rounding mode is needed: 12345
                    // becomes "123.45" and -50 becomes "-0.5", written without an exponent by
                    // toPlainString.
                    BigDecimal bigDecimal = new BigDecimal(balance);
                    detail.setBalance(bigDecimal.divide(new BigDecimal("100")).toPlainString());
                    detail.setStatementNo(dzdNo);

                    detailList.add(detail);
                }

            }
            // Details keep the order in which the bank returned the records.
            return new EBBankBalanceStatementResponse(detailList);

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    public String pack(BankBalanceStatementRequest bankBalanceStatementRequest) {
        return null;
    }

    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest bankBalanceStatementRequest, String s) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Same code as the transaction code sent in the request body.
        return "YDZQRYBAL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("余额对帐信息查询接口", "BalanceStatementImpl_0",
                "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceStatementRequest bankBalanceStatementRequest) {
        return true;
    }
}

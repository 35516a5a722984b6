/*
 * Submits the reconciliation outcome for one statement to the ICBC open API and records the bank's
 * answer on the same detail object. doBiz fills fixed transaction fields, then the detail's
 * account, statement number, check status and currency. It sends the request through the client
 * and base URL from GetStore. The response result then decides the detail's reconciliation state,
 * and the updated detail is returned wrapped in a response.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseReconctilationYdzsubbdzRequestV1;
import com.icbc.api.response.MybankEnterpriseReconctilationYdzsubbdzResponseV1;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl implements IBalanceReconciliation {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationImpl.class);

    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request) {
        // The base URL and client are fetched from GetStore on every call; the service URL below
        // is the base joined to the fixed path with one slash.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/reconctilation/ydzsubbdz/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseReconctilationYdzsubbdzRequestV1.MybankEnterpriseReconctilationYdzsubbdzRequestBizV1 bizContent = new MybankEnterpriseReconctilationYdzsubbdzRequestV1.MybankEnterpriseReconctilationYdzsubbdzRequestBizV1(); // 构造请求业务参数model
            MybankEnterpriseReconctilationYdzsubbdzRequestV1 icbcRequest = new MybankEnterpriseReconctilationYdzsubbdzRequestV1();
            // Only the time field uses this instant, formatted as hours, minutes, seconds and
            // milliseconds, so 14:05:09.123 becomes 140509123; the date field comes from
            // TestDateUtil instead.
            Date date = new Date();
            bizContent.setTransCode("YDZSUBBDZ");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // Every submission gets a newly generated serial number from Sequence.
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            BalanceReconciliationDetail detail = request.getDetail();
            bizContent.setAccNo(detail.getAccNo());
            bizContent.setDzdNo(detail.getStatementNo());
            // Check status is compared without regard to case: Y gives 1, N gives 2, and any other
            // value keeps the default 0.
            String dzFlag = "0";
            if (StringUtils.equalsIgnoreCase("Y",detail.getCheckStatus())){
                dzFlag = "1";
            }else if (StringUtils.equalsIgnoreCase("N",detail.getCheckStatus())){
                dzFlag = "2";
            }
            bizContent.setDzFlag(dzFlag);
            bizContent.setCurrType(detail.getCurrency());
            icbcRequest.setServiceUrl(BASE_URL + "/" + URI);
            // 设置业务参数
            icbcRequest.setBizContent(bizContent);

            // The whole request object, biz content included, is logged as JSON before it is sent.
            logger.info("余额对账反馈请求参数:\n"+JSONObject.fromObject(icbcRequest).toString());
            //通过client对象的execute方法来调用API
            MybankEnterpriseReconctilationYdzsubbdzResponseV1 response = client.execute(icbcRequest);
            // A failed gateway call stops here, with the return code and message in the text; the
            // business result is read only after a successful call.
            if (!response.isSuccess()) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s", "BalanceParser_6",
                                "ebg-aqap-banks-icbc-opa", new Object[0]),
                                response.getReturnMsg(), response.getReturnCode(),
                                response.getReturnMsg()));
            }

            String result = response.getResult();
            // Only a result equal to 0 marks success with a completion message; any other value,
            // null included, marks failure, keeping the raw result as the code and an empty
            // message.
            if ("0".equalsIgnoreCase(result)){
                ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUCCESS,
                        result, ResManager.loadKDString("对账完成", "BalanceReconciliationImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
            }else {
                ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL,
                        result, "");
            }
            // The detail taken from the request is returned, now carrying the state set above.
            return new EBBankBalanceReconciliationResponse(detail);
        } catch (Exception e) {
            // Any exception from building, sending or reading the call is wrapped by
            // EBExceiptionUtil.serviceException before it reaches the caller.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    public String pack(BankBalanceReconciliationRequest bankBalanceReconciliationRequest) {
        return null;
    }

    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest bankBalanceReconciliationRequest, String s) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Same code as the transaction code sent in the request body.
     */
    public String getBizCode() {
        return "YDZSUBBDZ";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("余额对账结果确认提交接口", "BalanceReconciliationImpl_1",
                "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    /**
     * Returns true for every request without inspecting it.
     */
    @Override
    public boolean match(BankBalanceReconciliationRequest bankBalanceReconciliationRequest) {
        return true;
    }
}

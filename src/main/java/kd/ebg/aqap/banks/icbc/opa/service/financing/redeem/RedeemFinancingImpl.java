/*
 * Submits a redemption of one financial product to the bank and records that the instruction was
 * sent. redeemFinancing fills a PSHUADV request from the single financing info, putting the
 * account, currency and account name at the top level and the detail business number, product code
 * and quota in one detail record. It then sends the request through the client from GetStore. A
 * successful reply marks the info SUBMITED and any other reply UNKNOWN. The redemption's later
 * outcome is read by QryRedeemFinancingImpl, which matches the returned record against the same
 * detail business number.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.redeem;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialPshuadvsubmitRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialPshuadvsubmitResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

public class RedeemFinancingImpl extends AbstractFinancingImpl implements IRedeemFinancing {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RedeemFinancingImpl.class);

    /**
     * The same single-info rule as the query applies: two or more infos are rejected before any
     * call, and an empty list fails at get(0) outside the try block, unwrapped.
     */
    @Override
    public EBBankFinancingResponse redeemFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        if (fInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("只支持单笔理财赎回", "RedeemFinancingImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        }
        FinancingInfo fInfo = fInfos.get(0);
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "investment/enterprise/financial/pshuadvsubmit/V1";
        DefaultIcbcClient client = GetStore.getClient();

        try {
            // 理财产品赎回请求参数对象
            InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestBizV1 bizContent = new InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestBizV1();
            // 理财产品赎回
            InvestmentEnterpriseFinancialPshuadvsubmitRequestV1 bankRequest = new InvestmentEnterpriseFinancialPshuadvsubmitRequestV1();
            bankRequest.setBizContent(bizContent);
            bankRequest.setServiceUrl(BASE_URL + URI);
            Date date = new Date();
            bizContent.setTransCode("PSHUADV");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // fSeqNo here is the request's batch sequence id rather than a newly generated one;
            // the status query later sends a batch sequence id as qryFSeqNo to look this
            // submission up.
            bizContent.setfSeqNo(request.getBatchSeqId());
            // The value 1 agrees with the one record added to rds below.
            bizContent.setTotalNumber(1);// 进行赎回的产品数量
            bizContent.setAccountNo(fInfo.getAccNo());   // 客户账号
            bizContent.setCurrency(fInfo.getCurrency());  // 币种
            bizContent.setAccountName(fInfo.getAccName());  // 客户账号名称

            List<InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> rds = new ArrayList<>(1);
            bizContent.setRd(rds);
            // 每条赎回明细的数据对象
            InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1 rd = new InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1();
            // iSeqNo and erpSeq both take the detail business number, which is the value the
            // status query compares against the returned iSequenceNo.
            rd.setiSeqNo(fInfo.getDetailBizNo()); // 每条赎回指令明细流水号(明细的唯一标识)
            rd.setProductCode(fInfo.getProductCode());  // 行内产品代码
            rd.setErpSeq(fInfo.getDetailBizNo()); // erp系统产品明细流水号
            rd.setTerminationQuota(fInfo.getNumber()); // 赎回的份额
            rds.add(rd);
            logger.info("理财产品购买指令提交银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // A separate sequence from Sequence.gen18Sequence is passed as the second argument of
            // execute, apart from the fSeqNo in the body.
            InvestmentEnterpriseFinancialPshuadvsubmitResponseV1 response = client.execute(bankRequest, Sequence.gen18Sequence());
            logger.info("理财产品购买指令提交银行返回参数:\n" + JSONObject.fromObject(response).toString());

            // A successful submission sets SUBMITED, not SUCCESS, with the localized processing
            // text and the bank's return message as the fourth argument.
            if (response.isSuccess()) {
                FinancingUtil.setState(fInfo, FinancingState.SUBMITED, ResManager.loadKDString("银行处理中", "RedeemFinancingImpl_1", "ebg-aqap-banks-icbc-opa", new Object[0]), response.getReturnMsg(), "");
            } else {
                // Any other reply leaves the outcome as UNKNOWN. The template puts the return code
                // at %1$s and the return message at %2$s, so code C with message M fills C first
                // and then M.
                String retMsg = String.format(ResManager.loadKDString("赎回理财出现异常，银行返回码为%1$s,返回信息为%2$s", "RedeemFinancingImpl_4", "ebg-aqap-banks-icbc-opa", new Object[0]),
                        response.getReturnCode(), response.getReturnMsg());
                FinancingUtil.setState(fInfo, FinancingState.UNKNOWN, retMsg, "", "");
            }

        } catch (Exception e) {
            // Exceptions from building or sending the request are logged with their cause, when
            // present, and rethrown wrapped as a service exception.
            logger.error(e.getMessage());
            if (e.getCause() != null) {
                logger.error(e.getCause().toString());
            }
            throw EBExceiptionUtil.serviceException(e);
        }
        EBBankFinancingResponse ebBankFinancingResponse = new EBBankFinancingResponse();
        ebBankFinancingResponse.setInfos(fInfos);
        return ebBankFinancingResponse;
    }

    @Override
    public String pack(BankFinancingRequest bankFinancingRequest) {
        return null;
    }

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // PSHUADV matches the transCode set in the request body.
        return "PSHUADV";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("赎回理财产品接口", "RedeemFinancingImpl_3", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    /**
     * This returns true for every request, so this implementation never declines one.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}

/*
 * Submits one financial-product purchase instruction to the bank's open API and records the
 * outcome on the request's FinancingInfo. buyFinancing takes the single info from the request and
 * builds a PBUYADV request whose header totals (count 1 and the total amount) mirror one detail
 * record. It sends the request through the client from GetStore and maps the response's success
 * flag onto a financing state. The info list it received is the one returned in the response, so
 * callers see the state change on the objects they passed in.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.buy;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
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

public class BuyFinancingImpl extends AbstractFinancingImpl implements IBuyFinancing {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BuyFinancingImpl.class);

    @Override
    public EBBankFinancingResponse buyFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        // More than one info is rejected before any bank call. An empty list passes this check,
        // and then get(0) throws IndexOutOfBoundsException.
        if (fInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("只支持单笔理财","BuyFinancingImpl_0",
                    "ebg-aqap-banks-icbc-opa"));
        }
        FinancingInfo fInfo = fInfos.get(0);

        String BASE_URL = GetStore.getBaseUrl();
        String URI = "investment/enterprise/financial/pbuyadvsubmit/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestBizV1 bizContent = new InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestBizV1();
            InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1 req = new InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1();
            req.setBizContent(bizContent);
            // The relative path has no leading slash, so the base URL from GetStore has to supply
            // the separator.
            req.setServiceUrl(BASE_URL + URI);

            Date date = new Date();
            bizContent.setTransCode("PBUYADV");
            bizContent.setTranDate(TestDateUtil.getDate());
            // The time is hours, minutes, seconds and milliseconds with no separators:
            // 14:05:09.123 becomes "140509123".
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // QryBuyFinancingImpl later looks the submission up by the info's batch sequence id,
            // so that id and the request's batch id are expected to agree.
            bizContent.setfSeqNo(request.getBatchSeqId());
            bizContent.setTotalNumber(1);
            // The header total and the single detail amount both come from
            // PackerUtils.getAmount(fInfo).longValue(), so they are always equal, and longValue
            // drops any fraction.
            bizContent.setTotalAmount(PackerUtils.getAmount(fInfo).longValue());
            bizContent.setAccountNo(fInfo.getAccNo());

            List<InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1> rds = new ArrayList<>(1);
            InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1 rd = new InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1();
            rd.setAmount(PackerUtils.getAmount(fInfo).longValue());
            // The detail business number fills both iSeqNo and erpSeq. The purchase query compares
            // the returned iSeqNo against this same number.
            rd.setiSeqNo(fInfo.getDetailBizNo());
            rd.setProductCode(fInfo.getProductCode());
            rd.setRollFlag("2");
            rd.setErpSeq(fInfo.getDetailBizNo());
            // A null or non-numeric roll date throws NumberFormatException, which the catch below
            // wraps as a service exception.
            rd.setRollDate(Integer.parseInt(fInfo.getRollDate()));
            rds.add(rd);
            bizContent.setRd(rds);

            logger.info("理财产品购买指令提交银行请求参数:\n" + JSONObject.fromObject(req).toString());
            InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1 response =
                    client.execute(req, Sequence.gen18Sequence());
            logger.info("理财产品购买指令提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // On success the state becomes SUBMITED with a "bank processing" text. Any other
            // response becomes UNKNOWN rather than FAIL, which leaves the final outcome to the
            // purchase query.
            if (response.isSuccess()) {
                FinancingUtil.setState(fInfo, FinancingState.SUBMITED, ResManager.loadKDString("银行处理中","BuyFinancingImpl_1",
                        "ebg-aqap-banks-icbc-opa"), response.getReturnMsg(), "");
            } else {
                FinancingUtil.setState(fInfo, FinancingState.UNKNOWN, "", response.getReturnMsg(), "");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(String.valueOf(e.getCause()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // The response carries the same info list that was passed in, now holding the state set
        // above.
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
        return "dev";
    }

    /**
     * The business code matches the transCode set on the request body.
     */
    @Override
    public String getBizCode() {
        return "PBUYADV";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("理财产品购买指令提交","BuyFinancingImpl_2",
                "ebg-aqap-banks-icbc-opa");
    }

    /**
     * Accepts every request regardless of its content.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}

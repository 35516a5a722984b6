/*
 * Queries the bank for the status of one earlier product redemption and turns the bank's result
 * code into a state on the financing info. queryRedeemFinancing builds a QPSHUADV request naming
 * the info's batch sequence id and sends it through the client from GetStore. It then checks that
 * the first returned record carries the info's detail business number and sets SUCCESS, SUBMITED
 * or FAIL through FinancingUtil. The response returns the request's own info list, changed in
 * place.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.redeem;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialQpshuadvqryRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpshuadvqryResponseV1;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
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

public class QryRedeemFinancingImpl extends AbstractFinancingImpl implements IQueryRedeemFinancing {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryRedeemFinancingImpl.class);

    /**
     * Takes at most one info, and two or more are rejected before any bank call. An empty list
     * fails at get(0) outside the try block, so that error is not wrapped as a service exception.
     */
    @Override
    public EBBankFinancingResponse queryRedeemFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        if (fInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("只支持单笔理财赎回", "QryRedeemFinancingImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        }
        FinancingInfo fInfo = fInfos.get(0);
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "investment/enterprise/financial/qpshuadvqry/V1";
        DefaultIcbcClient client = GetStore.getClient();

        try {
            InvestmentEnterpriseFinancialQpshuadvqryRequestV1.InvestmentEnterpriseFinancialQpshuadvqryRequestBizV1 bizContent = new InvestmentEnterpriseFinancialQpshuadvqryRequestV1.InvestmentEnterpriseFinancialQpshuadvqryRequestBizV1();
            InvestmentEnterpriseFinancialQpshuadvqryRequestV1 bankRequest = new InvestmentEnterpriseFinancialQpshuadvqryRequestV1();
            bankRequest.setBizContent(bizContent);
            bankRequest.setServiceUrl(BASE_URL + URI);
            Date date = new Date();
            bizContent.setTransCode("QPSHUADV");
            bizContent.setTranDate(TestDateUtil.getDate());
            // The time is the local clock formatted as HHmmssSSS, so 14:05:09.123 becomes
            // 140509123, while the date comes from TestDateUtil instead.
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // The query gets a fresh fSeqNo of its own, while qryFSeqNo names the submission being
            // looked up; RedeemFinancingImpl sends a batch sequence id as that submission's
            // fSeqNo.
            bizContent.setfSeqNo(Sequence.genSequence());
            bizContent.setQryFSeqNo(fInfo.getBatchSeqId());

            logger.info("理财产品赎回指令查询银行请求参数:\n"+ JSONObject.fromObject(bankRequest).toString());
            InvestmentEnterpriseFinancialQpshuadvqryResponseV1 response = client.execute(bankRequest);
            logger.info("理财产品赎回指令查询银行返回参数:\n"+ JSONObject.fromObject(response).toString());

            // If isSuccess is false no state is set, and the infos come back with the state they
            // already had.
            if(response.isSuccess()){
                // Only the first record is read, and its iSequenceNo must match, ignoring case,
                // the detail business number that RedeemFinancingImpl sent as iSeqNo.
                InvestmentEnterpriseFinancialQpshuadvqryResponseV1.InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1 rd = response.getRd().get(0);
                if(!rd.getiSequenceNo().equalsIgnoreCase(fInfo.getDetailBizNo())){
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的信息与期望不符", "QryRedeemFinancingImpl_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
                }
                String result = rd.getResult();

                // Codes absent from PackerUtils.staMap stop here, so the branches below only see
                // codes that staMap has a text for.
                if(!PackerUtils.staMap.containsKey(result)){
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的结果码%s", "QryRedeemFinancingImpl_4", "ebg-aqap-banks-icbc-opa", new Object[0]), result));
                }
                // Code 7 gives SUCCESS with an empty text. Codes 0, 1, 2, 3, 4 and 9 give
                // SUBMITED, and any other known code gives FAIL, both with the staMap text, so
                // result 2 yields SUBMITED with staMap.get("2"). The bank's iReturnMsg is passed
                // on in every branch.
                if("7".equalsIgnoreCase(result)){
                    FinancingUtil.setState(fInfo, FinancingState.SUCCESS, "", result, rd.getiReturnMsg());
                }else if("0".equalsIgnoreCase(result)|| "1".equalsIgnoreCase(result)||
                        "2".equalsIgnoreCase(result)|| "3".equalsIgnoreCase(result)||
                        "4".equalsIgnoreCase(result)|| "9".equalsIgnoreCase(result)){
                    FinancingUtil.setState(fInfo, FinancingState.SUBMITED, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                }else{
                    FinancingUtil.setState(fInfo, FinancingState.FAIL, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                }


            }

        } catch (Exception e) {
            // This also catches the service exceptions thrown above for a mismatched record or an
            // unknown code, so they are wrapped again; the cause, when present, is logged on its
            // own line.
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
        return "QPSHUADV";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("赎回理财产品查询", "QryRedeemFinancingImpl_3", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}

/*
 * Polls the bank for the result of a previously submitted purchase instruction. When the purchase
 * is complete, it fetches the holding detail to fill in product name, price, type, quantity and
 * amount. queryBuyFinancing sends a QPBUYADV query keyed by the info's batch sequence id and
 * checks that the first returned record belongs to this info and carries a code known to
 * PackerUtils.staMap. Code "7" sets SUCCESS and triggers a second QHGGDET call over the
 * submit-success day. Codes 0–4 and 9 keep the state SUBMITED, and any other known code sets FAIL.
 * If the first response is not successful, the infos come back unchanged.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.buy;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialQhggdetqryRequestV1;
import com.icbc.api.request.InvestmentEnterpriseFinancialQpbuyadvqryRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialQhggdetqryResponseV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpbuyadvqryResponseV1;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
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

public class QryBuyFinancingImpl extends AbstractFinancingImpl implements IQueryBuyFinancing {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryBuyFinancingImpl.class);

    @Override
    public EBBankFinancingResponse queryBuyFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        // Only the first info is queried, and any others in the list are returned untouched. An
        // empty list makes get(0) throw.
        FinancingInfo fInfo = fInfos.get(0);

        String BASE_URL = GetStore.getBaseUrl();
        String URI = "investment/enterprise/financial/qpbuyadvqry/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            InvestmentEnterpriseFinancialQpbuyadvqryRequestV1.InvestmentEnterpriseFinancialQpbuyadvqryRequestBizV1 bizContent = new InvestmentEnterpriseFinancialQpbuyadvqryRequestV1.InvestmentEnterpriseFinancialQpbuyadvqryRequestBizV1();
            InvestmentEnterpriseFinancialQpbuyadvqryRequestV1 reqV1 = new InvestmentEnterpriseFinancialQpbuyadvqryRequestV1();

            bizContent.setTransCode("QPBUYADV");
            Date date = new Date();
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // The query gets its own new sequence number, while qryfSeqNo points back at the
            // submission being checked.
            bizContent.setfSeqNo(Sequence.gen14Sequence());
            bizContent.setQryfSeqNo(fInfo.getBatchSeqId());

            reqV1.setBizContent(bizContent);
            reqV1.setServiceUrl(BASE_URL + URI);

            logger.info("理财产品购买指令查询银行请求参数:\n" + JSONObject.fromObject(reqV1).toString());
            InvestmentEnterpriseFinancialQpbuyadvqryResponseV1 resp = client.execute(reqV1);
            logger.info("理财产品购买指令查询银行返回参数:\n" + JSONObject.fromObject(resp).toString());
            // There is no else branch, so an unsuccessful query response changes no state and the
            // infos are returned as received.
            if (resp.isSuccess()) {
                List<InvestmentEnterpriseFinancialQpbuyadvqryResponseV1.InvestmentEnterpriseFinancialQpbuyadvqryResponseRdV1> rds = resp.getRd();
                // Only the first returned record is examined. An empty record list throws inside
                // the try and surfaces as a service exception.
                InvestmentEnterpriseFinancialQpbuyadvqryResponseV1.InvestmentEnterpriseFinancialQpbuyadvqryResponseRdV1 rd = rds.get(0);

                // The detail number is compared ignoring case. A mismatch throws instead of
                // setting a state, so a record that belongs to a different instruction is never
                // applied to this info.
                if (!rd.getiSeqNo().equalsIgnoreCase(fInfo.getDetailBizNo())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的信息与期望不符","QryBuyFinancingImpl_0",
                            "ebg-aqap-banks-icbc-opa"));
                }
                String result = rd.getResult();
                // Unknown codes are rejected here, so the staMap.get calls in the branches below
                // always find a description.
                if (!PackerUtils.staMap.containsKey(result)) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的结果码%s",
                            "QryBuyFinancingImpl_4","ebg-aqap-banks-icbc-opa"),result));
                }
                if ("7".equalsIgnoreCase(result)) {
                    // The state is set to SUCCESS before the detail query runs. If that query
                    // throws, fInfo is already marked SUCCESS when the exception leaves the
                    // method.
                    FinancingUtil.setState(fInfo, FinancingState.SUCCESS, "", result, rd.getiReturnMsg());

                    // The URI variable is reused for the detail endpoint, and the base URL and
                    // client stay the same as for the first call.
                    URI = "investment/enterprise/financial/qhggdetqry/V1";
                    InvestmentEnterpriseFinancialQhggdetqryRequestV1.InvestmentEnterpriseFinancialQhggdetqryRequestBizV1 bizContent2 = new InvestmentEnterpriseFinancialQhggdetqryRequestV1.InvestmentEnterpriseFinancialQhggdetqryRequestBizV1();
                    InvestmentEnterpriseFinancialQhggdetqryRequestV1 req2V1 = new InvestmentEnterpriseFinancialQhggdetqryRequestV1();

                    bizContent2.setTransCode("QHGGDET");
                    bizContent2.setTranDate(TestDateUtil.getDate());
                    // The Date captured before the first request is reused, so both requests carry
                    // the same tranTime.
                    bizContent2.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
                    bizContent2.setfSeqNo(Sequence.genSequence());
                    bizContent2.setAccountNo(fInfo.getAccNo());
                    bizContent2.setAccountName(fInfo.getAccName());
                    bizContent2.setProductCode(fInfo.getProductCode());
                    bizContent2.setErpSeq(fInfo.getDetailBizNo());
                    bizContent2.setQueryType("0");
                    // The begin and end dates are the same yyyyMMdd day taken from the
                    // submit-success time, so the detail search covers one calendar day. A null
                    // submit-success time throws NullPointerException.
                    bizContent2.setBeginDate(fInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                    bizContent2.setEndDate(fInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                    bizContent2.setNextTag("");
                    req2V1.setBizContent(bizContent2);
                    req2V1.setServiceUrl(BASE_URL + URI);
                    InvestmentEnterpriseFinancialQhggdetqryResponseV1 IEFQR = client.execute(req2V1);
                    // A failed detail query is logged and turned into a service exception that
                    // includes the bank's return message.
                    if (!IEFQR.isSuccess()) {
                        logger.error(IEFQR.getReturnMsg());
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询理财明细出现异常，银行返回%s",
                                "QryBuyFinancingImpl_6","ebg-aqap-banks-icbc-opa"),IEFQR.getReturnMsg()));
                    }
                    String accountNo = IEFQR.getAccountNo();
                    // A returned account number that differs from the info's account, ignoring
                    // case, aborts the update. A null account number throws NullPointerException.
                    if (!accountNo.equalsIgnoreCase(fInfo.getAccNo())) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询返回的账号[%1$s]与当前账号[%2$s]不符",
                                "QryBuyFinancingImpl_5","ebg-aqap-banks-icbc-opa"),accountNo,fInfo.getAccNo()));
                    }
                    List<InvestmentEnterpriseFinancialQhggdetqryResponseV1.InvestmentEnterpriseFinancialQhggdetqryResponseRdV1> rdss = IEFQR.getRd();
                    // Detail records are narrowed to the info's product code, ignoring case. If
                    // none match, get(0) below throws, and if several match, the first one is
                    // used.
                    rdss = rdss.stream()
                            .filter(e -> e.getProductCode().equalsIgnoreCase(fInfo.getProductCode()))
                            .collect(Collectors.toList());
                    InvestmentEnterpriseFinancialQhggdetqryResponseV1.InvestmentEnterpriseFinancialQhggdetqryResponseRdV1 ie = rdss.get(0);

                    String productName = ie.getProductName();
                    String busiType = ie.getBusiType();
                    String price = ie.getPrice();
                    String cashQuota = ie.getCashQuota();
                    String exchQuota = ie.getExchQuota();
                    Long cashAmount = ie.getCashAmount();
                    Long exchAmount = ie.getExchAmount();

                    fInfo.setProductName(productName);
                    // The price string is scaled down by 1,000,000 and truncated to five decimals:
                    // "1234567" becomes 1.23456. A non-numeric price throws NumberFormatException.
                    BigDecimal eQ = new BigDecimal(price);
                    eQ = eQ.divide(new BigDecimal("1000000"), 5, BigDecimal.ROUND_DOWN);
                    fInfo.setPrice(eQ.toString());
                    fInfo.setFinancingType(busiType);
                    fInfo.setNumber(exchQuota);
                    // The Long is unboxed here, so a null exchAmount throws. The value is divided
                    // by PackerUtils.ONE_HUNDRED, truncated to five decimals, and stored as the
                    // info's amount.
                    BigDecimal eA = new BigDecimal(exchAmount);
                    eA = eA.divide(PackerUtils.ONE_HUNDRED, 5, BigDecimal.ROUND_DOWN);
                    fInfo.setAmount(eA.toString());
                } else if ("0".equalsIgnoreCase(result) || "1".equalsIgnoreCase(result) ||
                        "2".equalsIgnoreCase(result) || "3".equalsIgnoreCase(result) ||
                        "4".equalsIgnoreCase(result) || "9".equalsIgnoreCase(result)) {
                    // These codes leave the purchase pending, with the staMap description stored
                    // as the state text.
                    FinancingUtil.setState(fInfo, FinancingState.SUBMITED, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                } else {
                    // Any other code present in staMap marks the purchase as failed, again
                    // carrying the staMap description and the bank's detail message.
                    FinancingUtil.setState(fInfo, FinancingState.FAIL, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(String.valueOf(e.getCause()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // The returned response wraps the same info list, so all updates made above are visible to
        // the caller.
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
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Accepts every request regardless of its content.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}

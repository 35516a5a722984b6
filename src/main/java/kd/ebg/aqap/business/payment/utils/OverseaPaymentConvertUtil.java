/*
 * Converts overseas payment requests into PaymentInfo records, checks them, and turns stored
 * records back into overseas payment and query responses. On the way in, convertOverseaPaymentInfo
 * copies the request into a generic PayRequest, lets PaymentConvert.convertPay build the records,
 * then overlays the overseas-only fields detail by detail, matched by list position. Validation
 * failures from all details are gathered and thrown together as one pre-check exception. On the
 * way out, paymentInfo2OverseaPaymentDetail maps one record back to a detail and
 * convertInfos2OverseaPaymentBody assembles a batch body. The two response builders and the query
 * converter sit on top of these. The static logger and the localized PAYMENT_DETAIL label are the
 * only shared state.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayBody;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayDetail;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequestBody;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 境外支付参数转换与校验
 */
public class OverseaPaymentConvertUtil {

    private static  EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPaymentConvertUtil.class);

    /**
     * Resolved once when the class is initialised, so it keeps the localized text in effect at
     * that moment; it is passed to CheckUtil as the section name in error messages.
     */
    public static final String PAYMENT_DETAIL = getPaymentDetail();

    public static String getPaymentDetail(){
        return ResManager.loadKDString("支付明细","OverseaPaymentConvertUtil_0", "ebg-aqap-business");
    }

    /**
     * 将境外支付参数信息转换为PaymentInfo集合,参数保存与校验逻辑
     * @param request 境外支付请求参数, 是Request对象
     * @return 支付信息列表
     */
    public static List<PaymentInfo> convertOverseaPaymentInfo(OverseaPayRequest request) {
        // The generic conversion must run first, because complementOverseaPayDetail reads
        // paymentInfoList by the same index as the request details and so relies on one record per
        // detail in the same order.
        PayRequest payRequest = getPayRequest(request);
        List<PaymentInfo> paymentInfoList = PaymentConvert.convertPay(payRequest);
        complementOverseaPayDetail(paymentInfoList, request);
        return paymentInfoList;
    }

    /**
     * Builds a plain PayRequest that shares the header object with the overseas request; only the
     * body fields set below are carried over, and everything overseas-specific is added later by
     * complementOverseaPayDetail.
     */
    private static PayRequest getPayRequest(OverseaPayRequest request) {
        PayRequest payRequest = new PayRequest();
        PayBody payBody = new PayBody();
        payRequest.setBody(payBody);
        payRequest.setHeader(request.getHeader());

        OverseaPayBody overseaBody = request.getBody();
        payBody.setBatchBizNo(overseaBody.getBatchBizNo());
        payBody.setBatchSeqID(overseaBody.getBatchSeqID());
        // Details are copied field by field through reflection, so only fields that PayDetail also
        // has survive this step.
        payBody.setDetails(overseaPayDetailConvertPayDetail(overseaBody.getDetails()));
        payBody.setFeeType(overseaBody.getFeeType());
        payBody.setThirdAccNo(overseaBody.getThirdAccNo());
        payBody.setTotalAmount(overseaBody.getTotalAmount());
        payBody.setTotalCount(overseaBody.getTotalCount());
        payBody.setVerifyField(overseaBody.getVerifyField());
        return payRequest;
    }


    /**
     * 境外支付请求参数校验
     * @param paymentInfoList 存放转换好的参数
     * @param request 境外支付请求参数, 是Request对象
     */
    private static void complementOverseaPayDetail(List<PaymentInfo> paymentInfoList, OverseaPayRequest request) {
        // Each detail is handled in its own try block, so a bad detail is recorded and the loop
        // goes on; a maintainer should note that setters that ran before the failing check stay
        // applied to that record.
        List<OverseaPayDetail> details = request.getBody().getDetails();
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();

        for (int i = 0; i < details.size(); i++) {
            OverseaPayDetail detail = details.get(i);
            PaymentInfo info = paymentInfoList.get(i);
            try {
                info.setPayerFeeAccNo(detail.getPayerFeeAccNo());
                info.setPayerFeeCurrency(detail.getPayerFeeCurrency());
                info.setPayerFeeType(detail.getPayerFeeType());
                // The message number is 1-based: the third detail (i = 2) is reported as "第3笔".
                info.setActualAmount(CheckUtil.checkBigDecimal(detail.getActualAmount(), String.format(ResManager.loadKDString("第%s笔的实际交易金额","OverseaPaymentConvertUtil_12", "ebg-aqap-business"), (i + 1))));
                info.setPayCurrency(CheckUtil.checkStringNotNull(detail.getPayCurrency(), ResManager.loadKDString("支付币别（收款币别）","OverseaPaymentConvertUtil_3", "ebg-aqap-business"), PAYMENT_DETAIL, i));

                info.setPayeeBankCode(detail.getIncomeBankCode());
                // Only the "overseaPay" sub-business type triggers the exchange-rate and country
                // checks below; for any other sub-type these fields are copied without checking.
                boolean overseaPay = "overseaPay".equals(request.getHeader().getSubBizType());

                if(overseaPay) {
                    // The checked rate is stored here, and the same rate is set again at the
                    // unconditional copy further down, so both paths end with the request's value.
                    info.setExchangeRate(CheckUtil.checkStringNotNull(detail.getExchangeRate(), ResManager.loadKDString("协定汇率不为空","OverseaPaymentConvertUtil_4", "ebg-aqap-business"), PAYMENT_DETAIL, i));
                    info.setIncomeCountry(CheckUtil.checkStringNotNull(detail.getIncomeCountry(), ResManager.loadKDString("境外支付收款方国家","OverseaPaymentConvertUtil_5", "ebg-aqap-business"), PAYMENT_DETAIL, i));
                    // The income country must resolve in ISOCountryUtils' table; a null lookup
                    // throws EBServiceException, which the catch below records against this
                    // detail.
                    CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(detail.getIncomeCountry());
                    if (null == code) {
                        throw new EBServiceException(String.format(ResManager.loadKDString("收款方国家：%s格式不对，或未能从国家代码表中匹配。","OverseaPaymentConvertUtil_13", "ebg-aqap-business"), detail.getIncomeCountry()));
                    }
                    // The proxy bank country is optional and is only looked up when given, but
                    // when given it must also resolve.
                    if (!StringUtils.isEmpty(detail.getProxyBankCountry())) {
                        code = ISOCountryUtils.getInstance().getCountryInfo(detail.getProxyBankCountry());
                        if (null == code) {
                            throw new EBServiceException(String.format(ResManager.loadKDString("代理行国家：%s格式不对，或未能从国家代码表中匹配。","OverseaPaymentConvertUtil_14", "ebg-aqap-business"), detail.getProxyBankCountry()));
                        }
                    }
                }

                // Set for every sub-type, so outside "overseaPay" a missing rate is stored as
                // whatever the request holds.
                info.setExchangeRate(detail.getExchangeRate());
                info.setTransactionRemarks(detail.getTransactionRemarks());
                info.setProxyAccNo(detail.getProxyAccNo());
                info.setProxyAccName(detail.getProxyAccName());
                info.setProxyBankCountry(detail.getProxyBankCountry());
                info.setProxyBankArea(detail.getProxyBankArea());
                info.setProxyBankSwiftCode(detail.getProxyBankSwiftCode());
                info.setProxyBankName(detail.getProxyBankName());
                info.setProxyBankAddress(detail.getProxyBankAddress());
                info.setProxyFeeType(detail.getProxyFeeType());
                info.setProxyFeeCurrency(detail.getProxyFeeCurrency());
                info.setIncomeBankAddress(detail.getIncomeBankAddress());

                // Only a non-empty address is written, so an empty value never overwrites what the
                // record already holds.
                if(StringUtils.isNotEmpty(detail.getIncomeAddress())){
                    info.setIncomeAddress(detail.getIncomeAddress());
                }

                info.setIncomeBankLocalClearingCode(detail.getIncomeBankLocalClearingCode());
                info.setIncomeBankLocalClearingBranchCode(detail.getIncomeBankLocalClearingBranchCode());
                info.setIncomeBankLocalClearingBranchSubCode(detail.getIncomeBankLocalClearingBranchsubCode());
                info.setChequeType(detail.getChequeType());
                info.setDeliveryMethod(detail.getDeliveryMethod());
                info.setThirdBankAddress(detail.getReceiverAddress());
                info.setThirdAccName(detail.getReceiverName());

                // Cheque usage has no typed setter on PaymentInfo and is stored as a named system
                // field instead.
                PaymentInfoSysFiled.set(info, "chequeUsage", detail.getChequeUsage());

                info.setPaymentMethod(detail.getPaymentMethod());
                info.setServiceLevel(detail.getServiceLevel());
                // A missing exchange contract is only logged as a warning and does not count as a
                // validation failure.
                if(StringUtils.isEmpty(detail.getExContract())){
                    logger.warn("汇率合约为空");
                }else {
                    info.setExContract(detail.getExContract());
                }

                if(!StringUtils.isEmpty(detail.getSettlementMethod())){
                    info.setSettlementMethod(detail.getSettlementMethod());
                }

                // These optional fields follow the same rule: a value is copied only when
                // non-empty, leaving the record's existing value otherwise.
                if(StringUtils.isNotEmpty(detail.getBeneCountryCode())){
                    info.setBeneCountryCode(detail.getBeneCountryCode());
                }
                if(StringUtils.isNotEmpty(detail.getBeneFPSId())){
                    info.setBeneFPSId(detail.getBeneFPSId());
                }
                if(StringUtils.isNotEmpty(detail.getIsNotify())){
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, such as "yes" or "1", sets false.
                    info.setNotify(Boolean.parseBoolean(detail.getIsNotify()));
                }
                if(StringUtils.isNotEmpty(detail.getBeneEmail())){
                    info.setBeneEmail(detail.getBeneEmail());
                }
                if(StringUtils.isNotEmpty(detail.getApplyName())){
                    info.setApplyName(detail.getApplyName());
                }
                if(StringUtils.isNotEmpty(detail.getApplyPhone())){
                    info.setApplyPhone(detail.getApplyPhone());
                }

            } catch (EBPreCheckException | EBServiceException e) {
                // Failures are keyed by the detail's own sequence id, not by list position, so the
                // combined message can be traced back to request lines.
                illegalPaymentResult.addIllegalPayment(detail.getDetailSeqID(), e.getMessage());
            }
        }
        // The exception is thrown once, after all details are checked, so it reports every failing
        // detail at once.
        if (illegalPaymentResult.isHasIllegal()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }

    }

    /**
     * 境外支付DetailList映射为PayDetailList
     * @param overseaPayDetails List.OverseaPayDetail
     * @return List.PayDetail
     */
    private static List<PayDetail> overseaPayDetailConvertPayDetail(List<OverseaPayDetail> overseaPayDetails){
        // 16 is only the starting capacity; the list grows to the number of details.
        List<PayDetail> payDetails = new ArrayList<>(16);
        for (OverseaPayDetail overseaPayDetail : overseaPayDetails){
            PayDetail payDetail = new PayDetail();
            // Fields are matched and copied between the two detail types; the overseas-only fields
            // are not lost, because complementOverseaPayDetail sets them from the original request
            // afterwards.
            FieldUtils.copyFields(overseaPayDetail, payDetail, null);
            payDetails.add(payDetail);
        }
        return payDetails;
    }


    /**
     * List.PaymentInfo转换为OverseaPayResponse对象
     * @param paymentInfos 支付信息列表
     * @param request 境外支付请求参数
     * @return OverseaPayResponse对象(返回境外支付报文格式)
     */
    public static OverseaPayResponse convert2OverseaPaymentResponse(List<PaymentInfo> paymentInfos, OverseaPayRequest request) {
        // The body from convertInfos2OverseaPaymentBody has its details replaced by a list built
        // with readSynHistory false, and its batch id, totals and fee type are overwritten with
        // the request's values.
        OverseaPayResponse rsp = new OverseaPayResponse();
        rsp.setHeader(request.getHeader());
        OverseaPayBody body = convertInfos2OverseaPaymentBody(paymentInfos);
        List<OverseaPayDetail> details = new ArrayList<>(paymentInfos.size());
        for (int i = 0; i < paymentInfos.size(); i++) {
            OverseaPayDetail detail = paymentInfo2OverseaPaymentDetail(paymentInfos.get(i), false);
            details.add(detail);
        }
        body.setDetails(details);
        body.setBatchSeqID(request.getBody().getBatchSeqID());
        body.setTotalAmount(request.getBody().getTotalAmount());
        body.setTotalCount(request.getBody().getTotalCount());
        body.setFeeType(request.getBody().getFeeType());
        rsp.setBody(body);
        return rsp;
    }


    /**
     * 将付款记录转换为境外支付明细格式
     * @param paymentInfo 付款记录(付款报文格式)
     * @param readSynHistory 是否读取同步历史记录
     * @return 返回付款信息(境外支付请求报文格式)
     */
    public static OverseaPayDetail paymentInfo2OverseaPaymentDetail(PaymentInfo paymentInfo, boolean readSynHistory) {
        OverseaPayDetail detail = new OverseaPayDetail();
        detail.setBatchSeqID(paymentInfo.getBatchSeqID());
        detail.setDetailSeqID(paymentInfo.getDetailSeqId());
        detail.setDetailBizNo(paymentInfo.getDetailBizNo());
        detail.setIncomeAccNo(paymentInfo.getIncomeAccNo());
        detail.setIncomeAccName(paymentInfo.getIncomeAccName());
        // Any record that is not flagged as individual is reported as "company".
        detail.setIncomeType(paymentInfo.is2Individual() ? "individual" : "company");
        detail.setIncomeBankName(paymentInfo.getIncomeBankName());
        detail.setIncomeBankAddress(paymentInfo.getIncomeBankAddress());
        detail.setIncomeCountry(paymentInfo.getIncomeCountry());
        detail.setIncomeProvince(paymentInfo.getIncomeProvince());
        detail.setIncomeCity(paymentInfo.getIncomeCity());
        detail.setIncomeAreaCode(paymentInfo.getIncomeAreaCode());
        detail.setIncomeCnapsCode(paymentInfo.getIncomeCnaps());
        detail.setIncomeSwiftCode(paymentInfo.getIncomeSwiftCode());
        // The record's amount must be non-null here and at the later repeat, or toString throws.
        detail.setAmount(paymentInfo.getAmount().toString());
        detail.setUrgent(paymentInfo.getUrgent());
        detail.setForce(paymentInfo.getForce());
        detail.setUseCN(paymentInfo.getUseCn());
        detail.setExplanation(paymentInfo.getExplanation());
        detail.setPayerFeeAccNo(paymentInfo.getPayerFeeAccNo());
        detail.setPayerFeeCurrency(paymentInfo.getPayerFeeCurrency());
        detail.setPayerFeeType(paymentInfo.getFeeType());
        detail.setExchangeRate(paymentInfo.getExchangeRate());
        if (null != paymentInfo.getActualAmount()) {
            // setScale(2) without a rounding mode only pads or drops zeros: 10.5 becomes "10.50",
            // but 10.555 throws ArithmeticException.
            detail.setActualAmount(paymentInfo.getActualAmount().setScale(2).toString());
        }
        detail.setIncomeBankCode(paymentInfo.getPayeeBankCode());
        detail.setTransactionRemarks(paymentInfo.getTransactionRemarks());
        detail.setProxyAccNo(paymentInfo.getProxyAccNo());
        detail.setProxyAccName(paymentInfo.getProxyAccName());
        detail.setProxyBankCountry(paymentInfo.getProxyBankCountry());
        detail.setProxyBankArea(paymentInfo.getProxyBankArea());
        detail.setProxyBankSwiftCode(paymentInfo.getProxyBankSwiftCode());
        detail.setProxyBankName(paymentInfo.getProxyBankName());
        detail.setProxyBankAddress(paymentInfo.getProxyBankAddress());
        detail.setProxyFeeType(paymentInfo.getProxyFeeType());
        detail.setProxyFeeCurrency(paymentInfo.getProxyFeeCurrency());
        // The stored pay currency is converted to its ISO form through CurrencyUtils before it
        // goes into the response.
        detail.setPayCurrency(CurrencyUtils.convert2Iso(paymentInfo.getPayCurrency()));

        detail.setExContract(paymentInfo.getExContract());

        detail.setVerifyField("");
        detail.setEbSeqId(paymentInfo.getId());
        // The numeric status is mapped first to a PaymentState and then to the EBG status whose
        // name is sent back.
        String state = EbStatus.convertBankState2EBG(PaymentState.getEnumById(paymentInfo.getStatus())).getName();
        detail.setEbStatus(state);
        // Messages get a source prefix such as "银企中间件:", so the caller can tell middleware
        // messages from bank messages.
        detail.setEbStatusMsg(addTitle(ResManager.loadKDString("银企中间件","OverseaPaymentConvertUtil_9", "ebg-aqap-business"), paymentInfo.getStatusMsg()));
        detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());
        detail.setBankStatus(paymentInfo.getBankStatus());
        detail.setBankMsg(addTitle(ResManager.loadKDString("银行返回","OverseaPaymentConvertUtil_10", "ebg-aqap-business"), paymentInfo.getBankMsg()));
        detail.setAmount(paymentInfo.getAmount().toString());

        // The detail's bank status and message were already copied above, so this lookup only
        // updates the PaymentInfo passed in, and only when both the trimmed status and message are
        // non-empty.
        if (readSynHistory) {
            // 从同步历史中，更新银行端状态
            try {
                PaymentInfo record = PaymentInfoService.getInstance().selectUpdateRecords(paymentInfo.getId());
                String bankStatus = StringUtils.trim(record.getBankStatus());
                String bankMsg = StringUtils.trim(record.getBankMsg());
                if (!StringUtils.isEmpty(bankStatus) && !StringUtils.isEmpty(bankMsg)) {
                    paymentInfo.setSys(bankStatus, bankMsg);
                }
            } catch (Exception e) {
                // Any failure reading the history is logged and swallowed, so the detail is still
                // returned with the values copied above.
                logger.error("读取付款同步历史记录失败, " + "PaymentDetail.Id=" + paymentInfo.getId(), e);
            }
        }
        // Read after the history step, so the extra data reflects any change setSys made to the
        // record.
        detail.setExtData(paymentInfo.getReversedSysField());
        return detail;
    }

    /**
     * Returns empty or null content unchanged, so no bare prefix is produced; for title "银行返回" and
     * content "OK" the result is "银行返回:OK".
     */
    private static String addTitle(String title, String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return title + ":" + content;
    }


    /**
     * 境外支付查询请求参数校验并转换为PaymentInfo集合
     * @param requset 查询请求参数(境外支付请求报文格式)
     * @return 付款信息列表(付款报文格式)
     */
    public static List<PaymentInfo> convertQueryOverseaPayment2Info(QueryOverseaPayRequest requset) {
        // A query needs only the batch sequence id, so the result is a list holding a single
        // record with just that field set.
        List<PaymentInfo> paymentInfos = new ArrayList<>(16);
        PaymentInfo paymentInfo = new PaymentInfo();
        // The body must be present; the checked object comes back untyped and is cast back to the
        // query body type.
        QueryOverseaPayRequestBody body = (QueryOverseaPayRequestBody) CheckUtil.checkObjectNotNull(requset.getBody(), "QueryPayRequestBody");
        // The index -1 is passed instead of a detail position, because this field belongs to the
        // request body rather than to a detail.
        String batchSeqID = CheckUtil.checkStringNotNull(body.getBatchSeqId(), ResManager.loadKDString("批次流水号(batchSeqID)","OverseaPaymentConvertUtil_11", "ebg-aqap-business"), "QueryPayRequestBody", -1);
        paymentInfo.setBatchSeqID(batchSeqID);
        paymentInfos.add(paymentInfo);
        return paymentInfos;
    }

    /**
     * 构建查询境外支付服务的响应对象
     * @param paymentInfoList 支付信息列表（付款报文格式）
     * @param request 查询请求参数
     * @return 返回查询境外支付响应对象(返回给银企中间件的要求的报文格式)
     */
    public static QueryOverseaPayResponse getQueryOverseaPayResponse(List<PaymentInfo> paymentInfoList, QueryOverseaPayRequest request) {
        QueryOverseaPayResponse response = new QueryOverseaPayResponse();
        response.setHeader(request.getHeader());
        // The batch id in the built body is then replaced with the one from the query request.
        response.setBody(convertInfos2OverseaPaymentBody(paymentInfoList));
        response.getBody().setBatchSeqID(request.getBody().getBatchSeqId());
        return response;
    }

    /**
     * Needs at least one record: batch id, total count and total amount are all read from the
     * first record, and an empty list makes get(0) throw.
     */
    private static OverseaPayBody convertInfos2OverseaPaymentBody(List<PaymentInfo> paymentInfos) {
        OverseaPayBody payBody = new OverseaPayBody();
        BigDecimal totalAmountByCalculate = new BigDecimal("0");
        List<OverseaPayDetail> details = new ArrayList<>(paymentInfos.size());
        payBody.setDetails(details);
        payBody.setBatchSeqID(paymentInfos.get(0).getBatchSeqId());
        for (int i = 0; i < paymentInfos.size(); i++) {
            // Each detail is built with readSynHistory true, so every record triggers one
            // sync-history lookup.
            OverseaPayDetail detail = OverseaPaymentConvertUtil.paymentInfo2OverseaPaymentDetail(paymentInfos.get(i), true);
            totalAmountByCalculate = totalAmountByCalculate.add(paymentInfos.get(i).getAmount());
            details.add(detail);
        }
        payBody.setTotalCount(paymentInfos.get(0).getTotalCount());
        // The total amount is turned into text by concatenating it with an empty string.
        payBody.setTotalAmount(paymentInfos.get(0).getTotalAmount() + "");
        payBody.setVerifyField("");
        return payBody;
    }

}

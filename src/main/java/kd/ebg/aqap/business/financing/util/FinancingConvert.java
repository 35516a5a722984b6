/*
 * Translates between the platform's financing request and response entities, the bank-side request
 * and the stored FinancingInfo records. Buy and redeem requests are expanded into one
 * FinancingInfo per detail. All of those infos share one bank batch sequence id, which is also
 * written into the thread's EBContext, and each info gets its own bank detail sequence id. The
 * bank bundle's ID creators are used when registered, and generic sequences otherwise. Stored
 * infos can be regrouped into a BankFinancingRequest whose header is rebuilt from the first info.
 * Infos are turned back into buy, redeem or query responses through one shared detail mapper that
 * composes the status messages.
 */
package kd.ebg.aqap.business.financing.util;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequestBody;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequestDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequestBody;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequestDetail;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.springframework.beans.BeanUtils;

public class FinancingConvert {
    /**
     * Builds a bank query for financing details. Client, business type and extension data come
     * from the request header, while bank version and login ids come from the body. The header's
     * log business sequence id becomes the bank header's business sequence id. The page number is
     * always 1, with the caller's page size.
     */
    public static BankQueryFinancingDetailRequest convert(QueryFinancingRequest request) {
        BankQueryFinancingDetailRequest result = new BankQueryFinancingDetailRequest();


        BankHeader header = new BankHeader();
        result.setHeader(header);
        header.setBizType(request.getHeader().getBizType());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());

        header.setExtData(request.getHeader().getExtData());
        header.setBankVersionID(request.getBody().getBankVersionID());
        header.setBankLoginID(request.getBody().getBankLoginID());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomId());

        result.setPageSize(request.getBody().getPageSize());
        result.setPageNum(1);
        result.setBankVersionID(request.getBody().getBankVersionID());
        result.setBankLoginID(request.getBody().getBankLoginID());
        result.setProductCode(request.getBody().getProductCode());

        return result;
    }

    /**
     * Regroups already-stored infos into one bank request. Only the first info is read for the
     * bank batch id and for all header data, so the list must be non-empty and other infos' values
     * for these fields are ignored. The total count is the list size.
     */
    public static BankFinancingRequest getBankFinancingRequest(List<FinancingInfo> infos, String bizType) {
        BankFinancingRequest request = new BankFinancingRequest();
        String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
        request.setBatchSeqId(bankBatchSeqID);
        request.setInfos(infos);
        request.setTotalCount(infos.size());
        request.setHeader(getHeader(infos.get(0), bizType));
        return request;
    }

    /**
     * Rebuilds a bank header from one stored info and sets both business and sub-business type to
     * bizType. The business sequence id is the info's bank batch id and the log business sequence
     * id is its platform batch id. The log request id is the current time in milliseconds, and the
     * request id is a fresh Sequence.genSequence value.
     */
    private static BankHeader getHeader( FinancingInfo info, String bizType) {
        BankHeader header = new BankHeader();

        // The account is looked up by account number and customer id and is read straight away for
        // its currency, so it must exist for this customer. Its currency is converted to the
        // bank's code for this bank version and customer.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomId());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomId());

        header.setCustomerID(info.getCustomId());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        // A fixed client name and version are set here instead of values from any incoming request
        // header.
        header.setClientName("ebg_bankQueryFinancingTask");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * Expands a buy request into one FinancingInfo per detail, each in PACKAGED state with empty
     * error, bank message and bank status fields. The account, bank version id and bank login id
     * all come from the current EBContext, so that context must already be filled for this
     * request. The result header copies the incoming header's business, client and customer
     * fields.
     */
    public static BankFinancingRequest convert(BuyFinancingRequest request) {
        BankFinancingRequest result = new BankFinancingRequest();
        // Body的信息
        BuyFinancingRequestBody requestBody = request.getBody();
        EBHeader requestHeader = request.getHeader();

        // Header的信息
        BankHeader header = new BankHeader();
        result.setHeader(header);
        header.setAcnt(EBContext.getContext().getAcnt());
        header.setBizType(request.getHeader().getBizType());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomId());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());

        List<BuyFinancingRequestDetail> details = request.getBody().getDetails();
        List<FinancingInfo> infos = new ArrayList<>(1);
        EBContext context = EBContext.getContext();
        // The bank batch id is made once per request and shared by every detail. It comes from the
        // bank bundle's creator when one is registered for this bank version, otherwise from
        // Sequence.gen16Sequence.
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = (IBankBatchSeqIDCreator) BankBundleManager.getInstance().getBatchSeqIdImplOrNull(context.getBankVersionID());

        String bankBatchSeqID;
        if (Objects.nonNull(bankBatchSeqIDCreator)) {
            bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
        } else {
            bankBatchSeqID = Sequence.gen16Sequence();
        }
        // Replaces the context's business sequence id with the bank batch id, so later steps on
        // this thread read the bank-side id.
        EBContext.getContext().setBizSeqID(bankBatchSeqID);

        for (BuyFinancingRequestDetail detail : details) {
            FinancingInfo info = new FinancingInfo();
            // Copies matching properties from the detail first; the explicit setters after it
            // overwrite any copied property of the same name.
            BeanUtils.copyProperties(detail, info);
            info.setFinancingType("B");
            info.setErrorMsg("");
            info.setBackErrorMsg("");
            info.setBankMsg("");
            info.setCustomId(requestHeader.getCustomId());
            info.setBatchSeqId(requestBody.getBatchSeqId());
            info.setBankVersionID(context.getBankVersionID());
            info.setBankLoginID(context.getBankLoginID());
            info.setAccNo(detail.getAccNo());

            info.setStatus(FinancingState.PACKAGED.getId());
            info.setStatusMsg(FinancingState.PACKAGED.getCnName());
            info.setStatusName(FinancingState.PACKAGED.getEnName());
            info.setBankStatus("");
            info.setBankStatusMsg("");

            String currency = detail.getCurrency();
            // Here the currency is converted with only the currency code, whereas getHeader also
            // passes bank version and customer.
            info.setCurrency(CurrencyUtils.convert2Bank(currency));
            info.setBankBatchSeqId(bankBatchSeqID);
            // The detail id creator is looked up for each detail. Each detail gets its own id from
            // that creator, or from Sequence.genSequence when none is registered.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = (IBankDetailSeqIDCreator) BankBundleManager.getInstance().getDetailSeqIdImplOrNull(context.getBankVersionID());

            String bankDetailSeqID;
            if (Objects.nonNull(bankDetailSeqIDCreator)) {
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            } else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankFinancingSeqId(bankDetailSeqID);
            // EbSeqId is set to the node id returned by the Spring-managed SingleNodeIDGetter.
            info.setEbSeqId(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
            infos.add(info);
        }

        result.setInfos(infos);
        // The result carries the caller's batch id and batch business number, not the bank batch
        // id stored on each info.
        result.setBatchSeqId(request.getBody().getBatchSeqId());
        result.setBatchBizNo(request.getBody().getBatchBizNo());
        return result;
    }

    /**
     * Follows the buy converter step for step, but reads redeem details and tags each info with
     * financing type R where the buy path uses B.
     */
    public static BankFinancingRequest convert(RedeemFinancingRequest request) {
        BankFinancingRequest result = new BankFinancingRequest();
        // Body的信息
        RedeemFinancingRequestBody requestBody = request.getBody();
        EBHeader requestHeader = request.getHeader();

        // Header的信息
        BankHeader header = new BankHeader();
        result.setHeader(header);
        header.setAcnt(EBContext.getContext().getAcnt());
        header.setBizType(request.getHeader().getBizType());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomId());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());

        List<RedeemFinancingRequestDetail> details = request.getBody().getDetails();
        List<FinancingInfo> infos = new ArrayList<>(1);
        EBContext context = EBContext.getContext();
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = (IBankBatchSeqIDCreator) BankBundleManager.getInstance().getBatchSeqIdImplOrNull(context.getBankVersionID());

        String bankBatchSeqID;
        if (Objects.nonNull(bankBatchSeqIDCreator)) {
            bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
        } else {
            bankBatchSeqID = Sequence.gen16Sequence();
        }
        EBContext.getContext().setBizSeqID(bankBatchSeqID);

        for (RedeemFinancingRequestDetail detail : details) {
            FinancingInfo info = new FinancingInfo();
            BeanUtils.copyProperties(detail, info);
            info.setFinancingType("R");
            info.setErrorMsg("");
            info.setBackErrorMsg("");
            info.setBankMsg("");
            info.setCustomId(requestHeader.getCustomId());
            info.setBatchSeqId(requestBody.getBatchSeqId());
            info.setBankVersionID(context.getBankVersionID());
            info.setBankLoginID(context.getBankLoginID());
            info.setAccNo(detail.getAccNo());

            info.setStatus(FinancingState.PACKAGED.getId());
            info.setStatusMsg(FinancingState.PACKAGED.getCnName());
            info.setStatusName(FinancingState.PACKAGED.getEnName());
            info.setBankStatus("");
            info.setBankStatusMsg("");

            String currency = detail.getCurrency();
            info.setCurrency(CurrencyUtils.convert2Bank(currency));
            info.setBankBatchSeqId(bankBatchSeqID);
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = (IBankDetailSeqIDCreator) BankBundleManager.getInstance().getDetailSeqIdImplOrNull(context.getBankVersionID());

            String bankDetailSeqID;
            if (Objects.nonNull(bankDetailSeqIDCreator)) {
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            } else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankFinancingSeqId(bankDetailSeqID);
            info.setEbSeqId(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
            infos.add(info);
        }

        result.setInfos(infos);
        result.setBatchSeqId(request.getBody().getBatchSeqId());
        result.setBatchBizNo(request.getBody().getBatchBizNo());
        return result;
    }

    /**
     * Builds a buy response through the shared detail mapper. The body's batch id is taken from
     * the first detail, so an empty list gives a body with no details and no batch id. The
     * response time is the nano-of-second field of the current time.
     */
    public static BuyFinancingResponse convert(List<FinancingInfo> infos, String iso) {
        BuyFinancingResponse result = new BuyFinancingResponse();
        EBHeader header = new EBHeader();
        header.setResponseTime(LocalDateTime.now().getNano());
        result.setHeader(header);

        BuyFinancingResponseBody body = new BuyFinancingResponseBody();
        List<BuyFinancingResponseDetail> details = FinancingConvert.convertBuyFinancingResponseDetail(infos, iso);
        body.setDetails(details);
        if (!details.isEmpty()) {
            body.setBatchSeqId(details.get(0).getBatchSeqId());
        }
        result.setBody(body);
        return result;
    }

    /**
     * Follows the buy response, and also sets the body's batch business number, filled with the
     * first detail's batch sequence id.
     */
    public static RedeemFinancingResponse convertRedeem(List<FinancingInfo> infos, String iso) {
        RedeemFinancingResponse result = new RedeemFinancingResponse();
        EBHeader header = new EBHeader();
        header.setResponseTime(LocalDateTime.now().getNano());
        result.setHeader(header);

        RedeemFinancingResponseBody body = new RedeemFinancingResponseBody();
        List<BuyFinancingResponseDetail> details = FinancingConvert.convertBuyFinancingResponseDetail(infos, iso);
        body.setDetails(details);
        if (!details.isEmpty()) {
            body.setBatchSeqId(details.get(0).getBatchSeqId());
            body.setBatchBizNo(details.get(0).getBatchSeqId());
        }
        result.setBody(body);
        return result;
    }

    /**
     * Maps each info to a response detail in list order. Currency is set to the given ISO code,
     * EbSeqId to the info's id, and the EB status to the result of converting the info's
     * FinancingState through EbStatus.
     */
    public static List<BuyFinancingResponseDetail> convertBuyFinancingResponseDetail(List<FinancingInfo> infos, String iso) {
        List<BuyFinancingResponseDetail> details = new ArrayList<>(16);
        for (FinancingInfo info : infos) {
            BuyFinancingResponseDetail detail = new BuyFinancingResponseDetail();
            // Properties are copied first, so the explicit sets below take precedence.
            BeanUtils.copyProperties(info, detail);
            detail.setBatchSeqId(info.getBatchSeqId());
            detail.setCurrency(iso);
            detail.setEbSeqId(info.getId());
            detail.setEbStatus(EbStatus.convertBankState2EBG(FinancingState.getEnumById(info.getStatus())).getName());
            detail.setBankStatus(info.getBankStatus());
            // The bank message gets a localized title prefix only when it is non-empty; see
            // addTitle.
            detail.setBankMsg(addTitle(ResManager.loadKDString("银行返回","FinancingConvert_0", "ebg-aqap-business"), info.getBankMsg()));
            // getStatus must be non-null because it is unboxed here. The first matching case wins.
            // A FAIL info with a bank message shows the middleware status plus the bank reason,
            // even if errorMsg is also set. Otherwise an empty errorMsg shows the status alone,
            // and anything else shows status and errorMsg together. For example, a FAIL info with
            // bank message X gives status, then reason X.
            if (FinancingState.FAIL.getId() == info.getStatus().intValue() && !StringUtils.isEmpty(info.getBankMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s","FinancingConvert_3", "ebg-aqap-business"), info.getStatusMsg())
                                      + "，" + String.format(ResManager.loadKDString("原因：%s","FinancingConvert_4", "ebg-aqap-business"), info.getBankMsg()));
            } else if (StringUtils.isEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s","FinancingConvert_3", "ebg-aqap-business"), info.getStatusMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,%2$s","FinancingConvert_5", "ebg-aqap-business"), info.getStatusMsg(), info.getErrorMsg()));
            }
            details.add(detail);
        }
        return details;
    }

    /**
     * Answers a buy query by reusing the request header as the response header and the request's
     * batch id. Currency comes from the request header, and the total count is the number of infos
     * passed in.
     */
    public static QueryBuyFinancingResponse convertToResponse(List<FinancingInfo> infos,
                                                              QueryBuyFinancingRequest request) {
        QueryBuyFinancingResponse response = new QueryBuyFinancingResponse();
        response.setHeader(request.getHeader());

        QueryBuyFinancingResponseBody body = new QueryBuyFinancingResponseBody();
        body.setDetails(convertBuyFinancingResponseDetail(infos, request.getHeader().getCurrency()));
        body.setBatchSeqId(request.getBody().getBatchSeqId());
        body.setTotalCount(infos.size());

        response.setBody(body);
        return response;
    }

    /**
     * Identical to the buy query variant, but builds the redeem response types.
     */
    public static QueryRedeemFinancingResponse convertToResponse(List<FinancingInfo> infos,
                                                                 QueryRedeemFinancingRequest request) {
        QueryRedeemFinancingResponse response = new QueryRedeemFinancingResponse();
        response.setHeader(request.getHeader());

        QueryRedeemFinancingResponseBody body = new QueryRedeemFinancingResponseBody();
        body.setDetails(convertBuyFinancingResponseDetail(infos, request.getHeader().getCurrency()));
        body.setBatchSeqId(request.getBody().getBatchSeqId());
        body.setTotalCount(infos.size());

        response.setBody(body);
        return response;
    }

    /**
     * Returns the content unchanged when it is null or empty, so an absent bank message stays
     * absent instead of becoming a bare title. Otherwise it joins title and content with a comma.
     */
    private static String addTitle(String title, String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return title + "," + content;
    }
}

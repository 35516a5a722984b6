/*
 * Validates an incoming linked-payment request and splits it into one LinkPaymentInfo record per
 * detail. It then turns a record into a PaymentInfo for one of four routes: paying an outside
 * payee, transferring up, transferring down, or native linked pay. Each route looks up or builds
 * the payer and payee accounts, sets its own business sub-type, and hands off to one shared
 * private filler that copies account data, generates sequence numbers and ids, and works out the
 * same-bank and same-city flags. A last converter maps a stored PaymentInfo back into a PayDetail
 * for replies, optionally merging bank status from the sync history. Tenant and request context
 * come from RequestContext and EBContext, so calls must run inside a request.
 */
package kd.ebg.aqap.business.payment.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.file.FieldUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Description: LinkPay和Payment相关类实体转换工具类
 */
public class InfoConvertUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(InfoConvertUtils.class);

    /**
     * Looks up the LINK_PAY_CONFIG property of the BANK_BUSINESS object for this bank version
     * under the current tenant. The returned key is the kind of value convert4TransUp and
     * convert4TransDown compare, ignoring case, against ALLOCATION_AND_PAY.
     */
    public static String getLinkPayConfig(String bankVersion) {
        ObjectPropertyService objectPropertyService = (ObjectPropertyService) SpringContextUtil.getBean(ObjectPropertyService.class);
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey("LINK_PAY_CONFIG");
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID(bankVersion);
        key.setObjectName("BANK_BUSINESS");
        String value = objectPropertyService.getPropertyValue(key);
        // Only a missing value falls back to COMMON_PAY; a stored empty string is returned as it
        // is.
        if (value == null) {
            value = LinkPayConfig.COMMON_PAY.getKey();
        }
        return value;
    }

    /**
     * 转换为支付对象PaymentInfo
     */
    public static PaymentInfo convert4Pay(LinkPaymentInfo linkPaymentInfo, String payerAcntNo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBizType("pay");
        paymentInfo.setSubBizType("pay");
        // The individual flag is true only when payeeType equals "individual", ignoring case;
        // "company" or any other value, including null, gives false.
        paymentInfo.setIndividual("individual".equalsIgnoreCase(linkPaymentInfo.getPayeeType()));

        BankAcnt payer = BankAcntService.getInstance().selectByAccNo(payerAcntNo);
        BankAcnt payee = new BankAcnt();
        payee.setBankAddress(linkPaymentInfo.getPayeeBankAddr());
        payee.setAccNo(linkPaymentInfo.getPayeeAccNo());
        payee.setAccName(linkPaymentInfo.getPayeeAccName());
        payee.setBankName(linkPaymentInfo.getPayeeBankName());
        payee.setCountry(linkPaymentInfo.getPayeeCountry());
        payee.setProvince(linkPaymentInfo.getPayeeProvince());
        payee.setCity(linkPaymentInfo.getPayeeCity());

        // Count and amount go through toString so that CheckUtil validates them as text, so both
        // getters must be non-null. Unlike the transfer routes, this route keeps the batch total
        // count instead of 1.
        int totalCount = CheckUtil.checkInt(linkPaymentInfo.getTotalCount().toString(), "totalCount");
        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");

        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_pay", linkPaymentInfo.getDetailSeqId(), amount, totalCount);
        return paymentInfo;
    }

    /**
     * Internal transfer between two known accounts, both looked up by number. linkPayConfig must
     * be non-null, because equalsIgnoreCase is called on it.
     */
    public static PaymentInfo convert4TransUp(LinkPaymentInfo linkPaymentInfo, String payerAcntNo, String payeeAcntNo, String linkPayConfig) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBizType("pay");

        // ALLOCATION_AND_PAY marks the transfer as capital allocation; any other config is an
        // ordinary payment.
        if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.ALLOCATION_AND_PAY.getKey())) {
            paymentInfo.setSubBizType("pay_for_capital_allocation");
            // Setting useCn here means the shared filler's empty check keeps this label, and the
            // request's own useMsg is not required for this route.
            paymentInfo.setUseCn(ResManager.loadKDString("资金上划", "InfoConvertUtils_0", "ebg-aqap-business"));
        } else {
            paymentInfo.setSubBizType("pay");
            paymentInfo.setUseCn(ResManager.loadKDString("业务支付", "InfoConvertUtils_1", "ebg-aqap-business"));
        }
        paymentInfo.setIndividual(false);

        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankAcnt payer = bankAcntService.selectByAccNo(payerAcntNo);
        BankAcnt payee = bankAcntService.selectByAccNo(payeeAcntNo);

        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");

        // The total count is fixed at 1 whatever the batch size, while the shared filler still
        // copies the batch totalAmount from the request.
        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_transUp", linkPaymentInfo.getDetailSeqId(), amount, 1);

        return paymentInfo;
    }

    /**
     * Same steps as convert4TransUp, with a downward-transfer label and a log of the resulting
     * flags.
     */
    public static PaymentInfo convert4TransDown(LinkPaymentInfo linkPaymentInfo, String payerAcntNo, String payeeAcntNo, String linkPayConfig) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBizType("pay");
        if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.ALLOCATION_AND_PAY.getKey())) {
            paymentInfo.setSubBizType("pay_for_capital_allocation");
            paymentInfo.setUseCn(ResManager.loadKDString("资金下拨", "InfoConvertUtils_2", "ebg-aqap-business"));
        } else {
            paymentInfo.setSubBizType("pay");
            paymentInfo.setUseCn(ResManager.loadKDString("业务支付", "InfoConvertUtils_1", "ebg-aqap-business"));
        }
        paymentInfo.setIndividual(false);

        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankAcnt payer = bankAcntService.selectByAccNo(payerAcntNo);
        BankAcnt payee = bankAcntService.selectByAccNo(payeeAcntNo);

        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");

        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_transDown", linkPaymentInfo.getDetailSeqId(), amount, 1);

        StringBuilder sb = new StringBuilder();
        // Logged after convert4Common, because only then does the same-bank flag hold its computed
        // value.
        sb.append("linkPay_transDown").append("| ").append("subBizType=").append(paymentInfo.getSubBizType()).append("| ").append("useCn=").append(paymentInfo.getUseCN()).append("| ").append("isSameBank=").append(paymentInfo.is2SameBank());
        logger.info(sb.toString());
        return paymentInfo;
    }

    /**
     * 原生银企联
     */
    public static PaymentInfo convert4NativeLinkPay(LinkPaymentInfo linkPaymentInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        //原生模式，付款账号为子账户1
        String payerAcntNo = linkPaymentInfo.getChildAcnt1();

        paymentInfo.setBizType("pay");
        paymentInfo.setSubBizType("pay_for_linkpay");
        paymentInfo.setIndividual("individual".equalsIgnoreCase(linkPaymentInfo.getPayeeType()));

        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankAcnt payer = bankAcntService.selectByAccNo(payerAcntNo);
        if (payer == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("联动支付的子账号[%s]不存在。", "InfoConvertUtils_39", "ebg-aqap-business"), payerAcntNo));
        }
        BankAcnt thirdAcnt = bankAcntService.selectByAccNo(linkPaymentInfo.getParentAcnt());
        if (thirdAcnt == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("联动支付的母账号[%s]不存在。", "InfoConvertUtils_40", "ebg-aqap-business"), linkPaymentInfo.getParentAcnt()));
        }
        //设置收款账号
        BankAcnt payee = new BankAcnt();
        payee.setAccNo(linkPaymentInfo.getPayeeAccNo());
        payee.setBankAddress(linkPaymentInfo.getPayeeBankAddr());
        payee.setAccName(linkPaymentInfo.getPayeeAccName());
        payee.setBankName(linkPaymentInfo.getPayeeBankName());
        payee.setCountry(linkPaymentInfo.getPayeeCountry());
        payee.setProvince(linkPaymentInfo.getPayeeProvince());
        payee.setCity(linkPaymentInfo.getPayeeCity());
        // The CNAPS code is put on the payee object because, for linkPay_native, the shared filler
        // copies incomeCnaps from payee.getCnaps().
        payee.setCnaps(linkPaymentInfo.getPayeeCnapsCode());

        paymentInfo.setThirdAccDept(thirdAcnt.getAccDept());
        paymentInfo.setThirdAccName(thirdAcnt.getAccName());
        paymentInfo.setThirdAccNo(thirdAcnt.getAccNo());
        paymentInfo.setThirdAreaCode(thirdAcnt.getAreaCode());
        paymentInfo.setThirdBankAddress(thirdAcnt.getBankAddress());
        paymentInfo.setThirdBankName(thirdAcnt.getBankName());

        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");

        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_native", linkPaymentInfo.getDetailSeqId(), amount, 1);

        return paymentInfo;
    }

    /**
     * Fills every field that the routes share. linkpayType selects the CNAPS handling and becomes
     * part of insertBatchSeq. total and amount are supplied by the caller, because each route
     * derives them differently. payer and payee must be non-null, since their getters are called
     * directly.
     */
    private static void convert4Common(PaymentInfo paymentInfo, LinkPaymentInfo linkPaymentInfo, BankAcnt payer, BankAcnt payee, String linkpayType, String detailSeqId, BigDecimal amount, int total) {
        EBContext context = EBContext.getContext();
        String currency = linkPaymentInfo.getCurrency();

        // batchSeqID is validated with CheckUtil.checkStringNotNull, with the field label and the
        // "payment detail" context used for its message.
        String batchSeqID = CheckUtil.checkStringNotNull(linkPaymentInfo.getBatchSeqId(), ResManager.loadKDString("'批次流水'(batchSeqID)", "InfoConvertUtils_6", "ebg-aqap-business"), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business"), -1);
        String feeType = linkPaymentInfo.getFeeType();

        // 付款信息
        paymentInfo.setCustomID(context.getCustomID());
        // A fresh request sequence is generated for each call, so converting the same record twice
        // yields two distinct requests.
        paymentInfo.setRequestSeq(Sequence.genSequence());
        paymentInfo.setAccNo(payer.getAccNo());
        paymentInfo.setBankName(payer.getBankName());
        paymentInfo.setAccName(payer.getAccName());
        paymentInfo.setBankVersionID(payer.getBankVersionId());
        paymentInfo.setBankLoginID(payer.getBankLoginId());
        paymentInfo.setBankAddress(payer.getBankAddress());
        paymentInfo.setAreaCode(payer.getAreaCode());
        paymentInfo.setAccDept(payer.getAccDept());
        paymentInfo.setAccCountry(payer.getCountry());
        paymentInfo.setAccProvince(payer.getProvince());
        paymentInfo.setAccCity(payer.getCity());

        // 收款信息
        paymentInfo.setIncomeBankAddress(payee.getBankAddress());
        paymentInfo.setIncomeAccNo(payee.getAccNo());
        paymentInfo.setIncomeAccName(payee.getAccName());
        paymentInfo.setIncomeBankName(payee.getBankName());
        paymentInfo.setIncomeCountry(payee.getCountry());
        paymentInfo.setIncomeProvince(payee.getProvince());
        paymentInfo.setIncomeCity(payee.getCity());
        paymentInfo.setIncomeAccDept(payee.getAccDept());
        paymentInfo.setIncomeAreaCode(payee.getAreaCode());
        paymentInfo.setIncomeSwiftCode(payee.getSwiftCode());

        paymentInfo.setCurrency(currency);
        // The same request currency is stored three ways: raw, converted to the bank's code by
        // CurrencyUtils, and as the ISO code.
        paymentInfo.setPayCurrency(CurrencyUtils.convert2Bank(currency));
        paymentInfo.setIsoCurrencyCode(currency);
        paymentInfo.setBatchSeqID(batchSeqID);
        paymentInfo.setTotalCount(total);

        // totalAmount comes from the request as given and is not recomputed from amount or total.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(linkPaymentInfo.getTotalAmount().toString(), "totalAmount");
        paymentInfo.setTotalAmount(totalAmount);
        paymentInfo.setAmount(amount);

        paymentInfo.setFeeType(feeType);
        // Removing "linkPay" from the type keeps its suffix: a request sequence "R1" with
        // "linkPay_transUp" gives "R1_transUp".
        paymentInfo.setInsertBatchSeq(context.getRequestSeqID() + linkpayType.replace("linkPay", ""));
        // The payment gets its own long id. The caller's detail sequence is kept separately in
        // linkpayDetailSeqId, while detailSeqID receives a newly generated 18-character sequence.
        paymentInfo.setId(String.valueOf(ID.genLongId()));

        String detailBizNo = CheckUtil.checkStringNotNull(linkPaymentInfo.getDetailBizNo(), ResManager.loadKDString("'业务参考流水'(detailBizNo)", "InfoConvertUtils_8", "ebg-aqap-business"), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business"), -1);
        paymentInfo.setDetailSeqID(Sequence.gen18Sequence());
        paymentInfo.setLinkpayDetailSeqId(detailSeqId);
        paymentInfo.setDetailBizNo(detailBizNo);

        // Both flags read fields set above, so this step must come after the payer and payee
        // copying.
        paymentInfo.setSameBank(isSameBank(paymentInfo.getBankVersionID(), paymentInfo.getBankName(), paymentInfo.getIncomeBankName()));
        paymentInfo.setSameCity(isSameCity(paymentInfo));
        paymentInfo.setUrgent(linkPaymentInfo.getUrgent());

        // For outside payments the CNAPS code comes from the request and is filled only when not
        // already set. Across banks, an empty code is logged but not rejected.
        if ("linkPay_pay".equalsIgnoreCase(linkpayType)) {
            if (paymentInfo.getIncomeCnaps() == null) {
                paymentInfo.setIncomeCnaps(linkPaymentInfo.getPayeeCnapsCode());
            }
            if (!paymentInfo.is2SameBank()) {
                payee.setCnaps(linkPaymentInfo.getPayeeCnapsCode());
                if (StringUtils.isEmpty(linkPaymentInfo.getPayeeCnapsCode())) {
                    logger.info("跨行对外支付，联行号为空");
                }
            }
        } else {
            // Other routes take the CNAPS code from the payee account: the stored record for the
            // transfer routes, or the request value that the native route placed on it.
            paymentInfo.setIncomeCnaps(payee.getCnaps());
        }

        Boolean forceManual = linkPaymentInfo.getForceManual();
        // A missing forceManual is treated as false.
        if (forceManual == null) {
            forceManual = false;
        }
        paymentInfo.setForce(forceManual);

        // A label preset by a transfer route is kept; otherwise the request's useMsg is required.
        if (StringUtils.isEmpty(paymentInfo.getUseCn())) {
            paymentInfo.setUseCn(CheckUtil.checkStringNotNull(linkPaymentInfo.getUseMsg(), ResManager.loadKDString("用途描述", "InfoConvertUtils_9", "ebg-aqap-business"), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business"), -1));
        }

        String useCode = CheckUtil.checkStringNotNull(linkPaymentInfo.getUseCode(), ResManager.loadKDString("用途编码", "InfoConvertUtils_10", "ebg-aqap-business"), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business"), -1);
        paymentInfo.setUseCode(useCode);

        // When this business property is on, the description (descMsg) is mandatory. When it is
        // off, a null description is allowed and passed through formatStringMaybeNull.
        if (BusinessPropertyConfig.isPaymentIsSameInTimeLimited()) {
            String explanation = CheckUtil.checkStringNotNull(linkPaymentInfo.getDescMsg(), ResManager.loadKDString("付款摘要(descMsg)", "InfoConvertUtils_11", "ebg-aqap-business"), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business"), -1);
            paymentInfo.setExplanation(explanation);
        } else {
            String explanation = CheckUtil.formatStringMaybeNull(linkPaymentInfo.getDescMsg());
            paymentInfo.setExplanation(explanation);
        }

        String verifyField = linkPaymentInfo.getVerifyField();
        paymentInfo.setBookingTime(linkPaymentInfo.getBookingDate());

        paymentInfo.setVerifyField(verifyField);
        // Request reserved fields 1 to 4 are copied into the PaymentInfo setters spelled
        // setReversed.
        paymentInfo.setReversed1(linkPaymentInfo.getReserved1());
        paymentInfo.setReversed2(linkPaymentInfo.getReserved2());
        paymentInfo.setReversed3(linkPaymentInfo.getReserved3());
        paymentInfo.setReversed4(linkPaymentInfo.getReserved4());
        paymentInfo.setLinkpayType(linkpayType);
    }

    /**
     * Returns true when the names match ignoring case, or when the payee bank name contains the
     * payer bank name (case-sensitive). Otherwise it checks each keyword listed for the payer's
     * bank version, in either direction of containment. Example: payer "ABC Bank" and payee "ABC
     * Bank Shanghai Branch" match on containment without any keyword lookup. Both names must be
     * non-null, since their methods are called directly.
     */
    public static boolean isSameBank(String payerBankVersionId, String payerBankName, String incomeBankName) {
        if (!payerBankName.equalsIgnoreCase(incomeBankName) && !incomeBankName.contains(payerBankName)) {
            List<String> keyWords = BankKeyWordsService.getInstance().getKeyWords(payerBankVersionId);
            for (String keyWord : keyWords) {
                if (incomeBankName.contains(keyWord) || keyWord.contains(incomeBankName)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the payer and payee bank addresses; an empty or null address on either side means
     * not the same city.
     */
    public static boolean isSameCity(PaymentInfo info) {
        String payAddr = info.getBankAddress();
        String incomeAddr = info.getIncomeBankAddress();
        if (StringUtils.isEmpty(payAddr)) {
            return false;
        } else if (StringUtils.isEmpty(incomeAddr)) {
            return false;
        } else {
            // The city and county characters, loaded through ResManager, are removed only from
            // addresses longer than two characters, so a two-character name is never cut to one.
            // For example, "杭州市" becomes "杭州" and "杭州市西湖区" becomes "杭州西湖区". The second then
            // contains the first, so the result is true.
            if (payAddr.length() > 2) {
                payAddr = payAddr.replace(ResManager.loadKDString("市", "InfoConvertUtils_12", "ebg-aqap-business"), "").replace(ResManager.loadKDString("县", "InfoConvertUtils_13", "ebg-aqap-business"), "");
            }
            if (incomeAddr.length() > 2) {
                incomeAddr = incomeAddr.replace(ResManager.loadKDString("市", "InfoConvertUtils_12", "ebg-aqap-business"), "").replace(ResManager.loadKDString("县", "InfoConvertUtils_13", "ebg-aqap-business"), "");
            }
            return payAddr.contains(incomeAddr) || incomeAddr.contains(payAddr);
        }
    }

    /**
     * Turns a request into one LinkPaymentInfo per detail. Batch-level fields are validated once
     * into a template record, and the template is copied into each detail record before the
     * detail's own fields are validated and set. The detail amounts are summed, and the batch is
     * rejected when the sum differs from the declared total. Every record returned starts in the
     * EB_PROCESSING state.
     */
    public static List<LinkPaymentInfo> convertLinkPayRequest(LinkPayRequest linkPayRequest) {
        logger.info("LinkPayRequest转换为LinkPaymentInfo并校验...");
        EBContext context = EBContext.getContext();
        EBHeader header = linkPayRequest.getHeader();
        String bizType = header.getBizType();
        String subBizType = header.getSubBizType();
        String currency = header.getCurrency();
        LinkPayRequestBody body = linkPayRequest.getBody();
        if (body == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("LinkPayRequestBody不能为空", "InfoConvertUtils_14", "ebg-aqap-business"));
        }
        List<LinkPayDetail> details = body.getDetails();
        //校验批量数
        int totalCount = CheckUtil.checkInt(body.getTotalCount(), ResManager.loadKDString("批量数(totalCount)", "InfoConvertUtils_15", "ebg-aqap-business"));
        // The declared count must equal the number of details: totalCount "3" with two details is
        // rejected.
        if (totalCount != details.size()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批量数(totalCount)与实际详细付款信息(details)对象数量不一致", "InfoConvertUtils_16", "ebg-aqap-business"));
        }
        //填充基本信息
        LinkPaymentInfo linkPaymentInfo = new LinkPaymentInfo();
        linkPaymentInfo.setBizType(bizType);
        linkPaymentInfo.setSubBizType(subBizType);
        linkPaymentInfo.setCurrency(currency);
        linkPaymentInfo.setCustomId(context.getCustomID());
        linkPaymentInfo.setBatchSeqId(body.getBatchSeqID());
        linkPaymentInfo.setInsertBatchSeq(context.getRequestSeqID());
        linkPaymentInfo.setParentAcnt(CheckUtil.checkStringNotNull(body.getParentAcnt(), ResManager.loadKDString("母账号(parentAcnt)", "InfoConvertUtils_17", "ebg-aqap-business"), "body", -1));
        linkPaymentInfo.setChildAcnt1(CheckUtil.checkStringNotNull(body.getChildAcnt1(), ResManager.loadKDString("子账号1(childAcnt1)", "InfoConvertUtils_18", "ebg-aqap-business"), "body", -1));

        // 设置幂等标志
        boolean idempotency = false;
        // Top-level extData takes precedence. If it is non-empty but has no idempotency key, the
        // body's extData is not consulted and the flag stays false.
        if (kd.ebg.egf.common.utils.string.StringUtils.isNotEmpty(linkPayRequest.getExtData())) {//如果在父节点设置了,优先级最大
            JSONObject jsonObject = JSONObject.parseObject(linkPayRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (kd.ebg.egf.common.utils.string.StringUtils.isNotEmpty(linkPayRequest.getBody().getExtData())) {//body下面的extData
            JSONObject jsonObject = JSONObject.parseObject(linkPayRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        linkPaymentInfo.setIdempotency(idempotency);

        // Only one level of child account is supported, so any of childAcnt2 to childAcnt5 being
        // non-blank rejects the request.
        if (StringUtils.isNotBlank(body.getChildAcnt2()) || StringUtils.isNotBlank(body.getChildAcnt3()) || StringUtils.isNotBlank(body.getChildAcnt4()) || StringUtils.isNotBlank(body.getChildAcnt5())) {
            logger.info("联动支付不支持多级子账户，当前多级子账户为：" + "ChildAcnt2：" + body.getChildAcnt2() + "ChildAcnt3：" + body.getChildAcnt3() + "ChildAcnt4：" + body.getChildAcnt4() + "ChildAcnt5：" + body.getChildAcnt5());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("联动支付业务目前不支持多级子账户联动业务，只支持一级子账户联动业务！", "InfoConvertUtils_19", "ebg-aqap-business"));
        }

        // Preconditions.checkArgument throws IllegalArgumentException carrying this message when
        // the account contains a space.
        Preconditions.checkArgument(CheckUtil.isNotContainSpace(body.getParentAcnt()), ResManager.loadKDString("母账号(parentAcnt)包含空格,请检查", "InfoConvertUtils_20", "ebg-aqap-business"));
        Preconditions.checkArgument(CheckUtil.isNotContainSpace(body.getChildAcnt1()), ResManager.loadKDString("子账号1(childAcnt1)包含空格,请检查", "InfoConvertUtils_21", "ebg-aqap-business"));

        linkPaymentInfo.setFeeType(CheckUtil.checkStringNotNull(body.getFeeType(), ResManager.loadKDString("付费类型(feeType)", "InfoConvertUtils_22", "ebg-aqap-business"), "body", -1));

        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(), ResManager.loadKDString("总金额(totalAmount)", "InfoConvertUtils_23", "ebg-aqap-business"));
        linkPaymentInfo.setTotalAmount(totalAmount);
        linkPaymentInfo.setTotalCount(totalCount);
        linkPaymentInfo.setBatchBizNo(body.getBatchBizNo());
        //公共部分信息填充完毕

        //填充明细部分
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("详细支付信息details为空", "InfoConvertUtils_24", "ebg-aqap-business"));
        }
        List<LinkPaymentInfo> linkPaymentInfos = new ArrayList<>(details.size());
        BigDecimal totalAmountByCalculate = new BigDecimal("0");
        for (LinkPayDetail linkPayDetail : details) {
            // Length limits are checked before any field is copied: 800 characters for the
            // explanation and 255 each for the payee name, bank name and bank address.
            CheckUtil.checkLength("explanation", linkPayDetail.getExplanation(), 800);
            CheckUtil.checkLength("incomeAccName", linkPayDetail.getIncomeAccName(), 255);
            CheckUtil.checkLength("incomeBankName", linkPayDetail.getIncomeBankName(), 255);
            CheckUtil.checkLength("incomeBankAddress", linkPayDetail.getIncomeBankAddress(), 255);
            LinkPaymentInfo detailLinkPaymentInfo = new LinkPaymentInfo();
            // The template must be complete before this loop, because each detail record starts as
            // a field copy of it.
            FieldUtils.fieldsCopy(linkPaymentInfo, detailLinkPaymentInfo);//把母节点的字段复制过去

            detailLinkPaymentInfo.setDetailSeqId(CheckUtil.checkStringNotNull(linkPayDetail.getDetailSeqID(), ResManager.loadKDString("明细流水(detailSeqID)", "InfoConvertUtils_25", "ebg-aqap-business"), "body", -1));
            detailLinkPaymentInfo.setDetailBizNo(CheckUtil.checkStringNotNull(linkPayDetail.getDetailBizNo(), ResManager.loadKDString("业务参考流水(detailBizNo)", "InfoConvertUtils_26", "ebg-aqap-business"), "body", -1));

            detailLinkPaymentInfo.setPayeeBankAddr(CheckUtil.formatStringMaybeNull(linkPayDetail.getIncomeBankAddress()));
            detailLinkPaymentInfo.setPayeeAccNo(CheckUtil.checkStringNotNull(linkPayDetail.getIncomeAccNo(), ResManager.loadKDString("收款账号(IncomeAccNo)", "InfoConvertUtils_27", "ebg-aqap-business"), "body", -1));
            detailLinkPaymentInfo.setPayeeAccName(CheckUtil.checkStringNotNull(linkPayDetail.getIncomeAccName(), ResManager.loadKDString("收款人名称(IncomeAccName)", "InfoConvertUtils_28", "ebg-aqap-business"), "body", -1));

            Preconditions.checkArgument(CheckUtil.isNotContainSpace(linkPayDetail.getIncomeAccNo()), ResManager.loadKDString("收款账号包含空格,请检查", "InfoConvertUtils_29", "ebg-aqap-business"));
            Preconditions.checkArgument(CheckUtil.isNotContainSpace(linkPayDetail.getIncomeAccName()), ResManager.loadKDString("收款户名包含空格,请检查", "InfoConvertUtils_30", "ebg-aqap-business"));

            detailLinkPaymentInfo.setPayeeBankName(CheckUtil.checkStringNotNull(linkPayDetail.getIncomeBankName(), ResManager.loadKDString("收款银行(IncomeBankName)", "InfoConvertUtils_31", "ebg-aqap-business"), "body", -1));
            detailLinkPaymentInfo.setPayeeCountry(CheckUtil.formatStringMaybeNull(linkPayDetail.getIncomeCountry()));
            detailLinkPaymentInfo.setPayeeProvince(CheckUtil.formatStringMaybeNull(linkPayDetail.getIncomeProvince()));
            detailLinkPaymentInfo.setPayeeCity(CheckUtil.formatStringMaybeNull(linkPayDetail.getIncomeCity()));
            detailLinkPaymentInfo.setPayeeType(CheckUtil.checkStringNotNull(linkPayDetail.getIncomeType(), ResManager.loadKDString("收款人类型(公司/个人标志)(IncomeType)", "InfoConvertUtils_32", "ebg-aqap-business"), "body", -1));
            BigDecimal amount = CheckUtil.checkBigDecimal(linkPayDetail.getAmount(), ResManager.loadKDString("支付金额(amount)", "InfoConvertUtils_33", "ebg-aqap-business"));
            // Each validated amount is added to the running sum that is checked against
            // totalAmount after the loop.
            totalAmountByCalculate = totalAmountByCalculate.add(amount);
            detailLinkPaymentInfo.setAmount(amount);
            detailLinkPaymentInfo.setUrgent(linkPayDetail.isUrgent());
            detailLinkPaymentInfo.setPayeeCnapsCode(linkPayDetail.getIncomeCnapsCode());
            detailLinkPaymentInfo.setForceManual(linkPayDetail.isForce());
            detailLinkPaymentInfo.setUseCode(CheckUtil.checkStringNotNull(linkPayDetail.getUseCode(), ResManager.loadKDString("用途编码(userCode)", "InfoConvertUtils_34", "ebg-aqap-business"), "body", -1));

            detailLinkPaymentInfo.setUseMsg(CheckUtil.checkStringNotNull(linkPayDetail.getUseCN(), ResManager.loadKDString("用途描述(useCN)", "InfoConvertUtils_35", "ebg-aqap-business"), "body", -1));
            detailLinkPaymentInfo.setDescMsg(CheckUtil.formatStringMaybeNull(linkPayDetail.getExplanation()));
            detailLinkPaymentInfo.setPayeeAreaCode(linkPayDetail.getIncomeAreaCode());
            detailLinkPaymentInfo.setPayeeSwiftCode(linkPayDetail.getIncomeSwiftCode());
            detailLinkPaymentInfo.setMobile(linkPayDetail.getMobile());
            detailLinkPaymentInfo.setEmail(linkPayDetail.getEmail());
            detailLinkPaymentInfo.setVerifyField(linkPayDetail.getVerifyField());
            detailLinkPaymentInfo.setReserved1(linkPayDetail.getReserved1());
            detailLinkPaymentInfo.setReserved2(linkPayDetail.getReserved2());
            detailLinkPaymentInfo.setReserved3(linkPayDetail.getReserved3());
            // A blank booking time means now. An eight-character value is treated as date only and
            // padded with "000000" to midnight. Any other value must match yyyyMMddHHmmss, or
            // LocalDateTime.parse throws DateTimeParseException.
            if (StringUtils.isBlank(linkPayDetail.getBookingTime())) {
                detailLinkPaymentInfo.setBookingDate(LocalDateTime.now());
            } else {
                String time = linkPayDetail.getBookingTime();
                if (linkPayDetail.getBookingTime().length() == 8) {
                    time = time + "000000";
                }
                detailLinkPaymentInfo.setBookingDate(LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            }
            // The first two extra reserved values go to reserved4 and reserved5; any beyond those
            // are only logged.
            String[] reserveds = linkPayDetail.getReserveds();
            if (reserveds != null) {
                if (reserveds.length >= 1) {
                    detailLinkPaymentInfo.setReserved4(reserveds[0]);
                }
                if (reserveds.length >= 2) {
                    detailLinkPaymentInfo.setReserved5(reserveds[1]);
                }
                if (reserveds.length > 2) {
                    for (int j = 2; j < reserveds.length; j++) {
                        logger.info(reserveds[j]);
                    }
                }
            }
            detailLinkPaymentInfo.setEbStatus(EbStatus.EB_PROCESSING.getName());
            detailLinkPaymentInfo.setEbStatusMsg(LinkPayUtils.LINKPAY_STATUS_ACCEPTED);
            linkPaymentInfos.add(detailLinkPaymentInfo);
            //全部填充完毕
        }
        // compareTo ignores scale, so a declared 10.0 equals a computed 10.00.
        if (totalAmount.compareTo(totalAmountByCalculate) != 0) {
            logger.info("总金额:{}与每笔金额之和:{}不相等", totalAmount, totalAmountByCalculate);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("校验异常:总金额不等于每笔金额之和", "InfoConvertUtils_36", "ebg-aqap-business"));
        }
        logger.info("转换校验完成");
        return linkPaymentInfos;
    }

    /**
     * Builds the reply detail for a stored payment. The internal PaymentState id is mapped to an
     * external status through EbStatus.convertBankState2EBG, so getStatus must be non-null. The
     * verify field is always returned empty.
     */
    public static PayDetail converPaymentInfo2PaymentDetail(PaymentInfo paymentInfo, boolean readSynHistory) {
        PayDetail detail = new PayDetail();
        detail.setDetailSeqID(paymentInfo.getDetailSeqId());
        detail.setDetailBizNo(paymentInfo.getDetailBizNo());
        detail.setIncomeAccNo(paymentInfo.getIncomeAccNo());
        detail.setIncomeAccName(paymentInfo.getIncomeAccName());
        detail.setIncomeType(paymentInfo.is2Individual() ? "individual" : "company");
        detail.setIncomeBankName(paymentInfo.getIncomeBankName());
        detail.setIncomeBankAddress(paymentInfo.getIncomeBankAddress());
        detail.setIncomeCountry(paymentInfo.getIncomeCountry());
        detail.setIncomeProvince(paymentInfo.getIncomeProvince());
        detail.setIncomeCity(paymentInfo.getIncomeCity());
        detail.setIncomeAreaCode(paymentInfo.getIncomeAreaCode());
        detail.setIncomeCnapsCode(paymentInfo.getIncomeCnaps());
        detail.setIncomeSwiftCode(paymentInfo.getIncomeSwiftCode());
        detail.setAmount(paymentInfo.getAmount().toString());
        detail.setUrgent(paymentInfo.getUrgent());
        detail.setForce(paymentInfo.getForce());
        detail.setUseCN(paymentInfo.getUseCn());
        detail.setExplanation(paymentInfo.getExplanation());
        detail.setVerifyField("");
        detail.setEbSeqId(paymentInfo.getId());
        String state = EbStatus.convertBankState2EBG(PaymentState.getEnumById(paymentInfo.getStatus().intValue())).getName();
        detail.setEbStatus(state);
        // The error message is appended to the status message only for payments that have not
        // succeeded.
        if (!StringUtils.isEmpty(paymentInfo.getErrorMsg()) && paymentInfo.getStatus().intValue() != PaymentState.SUCCESS.getId()) {
            detail.setEbStatusMsg(addTitle(ResManager.loadKDString("银企返回", "InfoConvertUtils_37", "ebg-aqap-business"), paymentInfo.getStatusMsg()) + "," + paymentInfo.getErrorMsg());
        } else {
            detail.setEbStatusMsg(addTitle(ResManager.loadKDString("银企返回", "InfoConvertUtils_37", "ebg-aqap-business"), paymentInfo.getStatusMsg()));
        }
        // A bank batch sequence stored in the system field takes precedence over the plain field.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID))) {
            detail.setBankBatchSeqId(PaymentInfoSysFiled.get(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID));
        } else {
            detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());
        }
        detail.setBankDetailSeqId(paymentInfo.getBankDetailSeqId());
        detail.setBankStatus(paymentInfo.getBankStatus());
        detail.setBankMsg(addTitle(ResManager.loadKDString("银行返回", "InfoConvertUtils_38", "ebg-aqap-business"), paymentInfo.getBankMsg()));
        detail.setAmount(paymentInfo.getAmount().toString());
        // With readSynHistory set, the bank status and message from the latest update record are
        // stored through setSys, but only when both are non-empty after trimming. Any failure
        // while reading is logged and swallowed, so the detail is still returned. extData then
        // carries the reserved system field.
        if (readSynHistory) {
            //读取同步历史记录中的银行状态和银行信息
            try {
                PaymentInfo record = PaymentInfoService.getInstance().selectUpdateRecords(paymentInfo.getId());
                String bankStatus = kd.ebg.egf.common.utils.string.StringUtils.trim(record.getBankStatus());
                String bankMsg = kd.ebg.egf.common.utils.string.StringUtils.trim(record.getBankMsg());
                if (!kd.ebg.egf.common.utils.string.StringUtils.isEmpty(bankStatus)) {
                    if (!kd.ebg.egf.common.utils.string.StringUtils.isEmpty(bankMsg)) {
                        paymentInfo.setSys(bankStatus, bankMsg);
                    }
                }
            } catch (Exception e) {
                logger.error("读取付款同步历史记录失败, PaymentDetail.Id=" + paymentInfo.getId(), e);
            }
            detail.setExtData(paymentInfo.getReversedSysField());
        }
        return detail;
    }

    /**
     * Returns null or empty content unchanged; otherwise it prefixes the title with a comma, so
     * title "A" and content "B" give "A,B".
     */
    private static String addTitle(String title, String content) {
        if (kd.ebg.egf.common.utils.string.StringUtils.isEmpty(content)) {
            return content;
        }
        return title + "," + content;
    }
}

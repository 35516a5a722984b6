/*
 * Turns a pay request into one PaymentInfo row per detail and builds the pay and query responses
 * back from stored rows. convertPay fills each row from the request header, the body, the detail
 * and the current EBContext bank account, and validates it. Failures are collected per detail and
 * the batch is rejected as a whole if any occur. Only after that are the salary switch and the
 * batch total checked. isSameBank and isSameCity set the row's same-bank and same-city flags, and
 * isSameBank also fills the BankBundleManager keyword cache. convert2Body runs the other way, from
 * stored rows to response details.
 */
package kd.ebg.aqap.business.payment.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.ObjectPropertyOpService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ReUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentConvert {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentConvert.class);

    /**
     * Returns rows in the same order as the request details. Any row error, disabled salary
     * payment or total mismatch ends in a pre-check exception instead of a partial list.
     */
    public static List<PaymentInfo> convertPay(PayRequest payRequest) {
        logger.info("付款对象转换，开始检验");
        PayBody payBody = payRequest.getBody();
        String bizType = payRequest.getHeader().getBizType();
        String subBizType = payRequest.getHeader().getSubBizType();
        String currency = payRequest.getHeader().getCurrency();
        int totalCount = payBody.getTotalCount();
        // The declared total is parsed once and used twice: it is copied onto every row, and it is
        // compared at the end with the sum of the row amounts.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(payBody.getTotalAmount(), ResManager.loadKDString("请求里的付款总金额","PaymentConvert_0","ebg-aqap-business"));
        String batchSeqID = payBody.getBatchSeqID();
        List<PayDetail> payDetails = payBody.getDetails();
        EBContext ebContext = EBContext.getContext();
        //BankAcnt是出款方账户
        BankAcnt bankAcnt = ebContext.getBankAcnt();

        long requestTimeStamp = payRequest.getHeader().getRequestTime();
        // Epoch milliseconds are read in the JVM's default zone, so 0 becomes 1970-01-01T08:00 on
        // a UTC+8 host.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());

        // This count check runs before the loop and is not collected per detail, so a batch
        // declaring 3 details but sending 2 fails at once with an IllegalArgumentException.
        Preconditions.checkArgument(totalCount == payDetails.size(),
                String.format(ResManager.loadKDString("提交的付款单总数(%s)","PaymentConvert_20","ebg-aqap-business"), payDetails.size()) + String.format(ResManager.loadKDString("和该批次指示的总笔数(%s)不符","PaymentConvert_21","ebg-aqap-business"), totalCount));
        //实际的数据行的总金额
        BigDecimal actualTotalAmount = new BigDecimal("0.00");
        //对SeqID去重
        Set<String> detailSeqIDSet = new HashSet<>(16);

        List<PaymentInfo> paymentInfos = new ArrayList<>(payDetails.size());
        // Numbers the rows "1", "2", … in input order. The counter advances only for rows that get
        // past the length checks.
        int bankSerialNo = 1;
        BankAcnt acnt = EBContext.getContext().getBankAcnt();

        // Request-level extData wins. Body extData is read only when request extData is empty, so
        // {"a":1} at request level with {"idempotency":true} in the body leaves the flag false.
        boolean idempotency = false;//幂等性控制
        if(StringUtils.isNotEmpty(payRequest.getExtData()))
        {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getExtData());
            //eg. "{"idempotency":true}"
            if(jsonObject.containsKey("idempotency"))
            {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        else if(StringUtils.isNotEmpty(payRequest.getBody().getExtData()))
        {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getBody().getExtData());
            //eg. "{"idempotency":true}"
            if(jsonObject.containsKey("idempotency"))
            {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }


        // Preconditions failures inside the loop are IllegalArgumentException or
        // IllegalStateException. They are caught per detail and keyed by detailSeqID, so every bad
        // detail is reported together.
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        for (PayDetail payDetail : payDetails) {
            try{
                // Length limits per field: explanation 800, and the income account name, bank name
                // and bank address 255 each.
                CheckUtil.checkLength("explanation", payDetail.getExplanation(), 800);
                CheckUtil.checkLength("incomeAccName", payDetail.getIncomeAccName(), 255);
                CheckUtil.checkLength("incomeBankName", payDetail.getIncomeBankName(), 255);
                CheckUtil.checkLength("incomeBankAddress", payDetail.getIncomeBankAddress(), 255);
                //用支付报文中payDetail对象的数据设置paymentInfo对象的数据
                PaymentInfo paymentInfo = new PaymentInfo();
                // The row is added before it is validated. This does no harm, because any recorded
                // failure makes the method throw before the list is returned.
                paymentInfos.add(paymentInfo);
                String jsonStr = payDetail.getExtData();

                // Only the four keys paybillcreator, paybillauditor, applyname and applyphone are
                // taken from detail extData. A missing key leaves that property unset.
                if (StringUtils.isNotEmpty(jsonStr)) {
                    JSONObject dataMap = JSONObject.parseObject(jsonStr);

                    //从 extData 里解析出paybillCreator 到paymentinfo
                    if (dataMap != null
                            && dataMap.containsKey("paybillcreator")) {
                        String paybillCreator = dataMap.getString("paybillcreator");
                        paymentInfo.setPaybillCreator(paybillCreator);
                    }

                    //从 extData 里解析出paybillAuditor 到paymentinfo
                    if (dataMap != null
                            && dataMap.containsKey("paybillauditor")) {
                        String paybillAuditor = dataMap.getString("paybillauditor");
                        paymentInfo.setPaybillAuditor(paybillAuditor);
                    }

                    if (dataMap != null
                            && dataMap.containsKey("applyname")) {
                        String applyName = dataMap.getString("applyname");
                        paymentInfo.setApplyName(applyName);
                    }

                    if (dataMap != null
                            && dataMap.containsKey("applyphone")) {
                        String applyPhone = dataMap.getString("applyphone");
                        paymentInfo.setApplyPhone(applyPhone);
                    }
                }

                paymentInfo.setIdempotency(idempotency);


                // Payer location comes from the context bank account, read by the same context
                // call that produced bankAcnt.
                paymentInfo.setAccCity(acnt.getCity());
                paymentInfo.setAccProvince(acnt.getProvince());
                paymentInfo.setAccCountry(acnt.getCountry());
                paymentInfo.setBankSerialNo(String.valueOf(bankSerialNo++));
                // Properties set after this copy replace whatever the copy brings from the detail
                // for the same property.
                FieldUtils.fieldsCopy(payDetail, paymentInfo);
                //首先判断保存企方的预约日期 若为空 则默认为当前日期
                LocalDateTime bookingTime = paymentInfo.getBookingTime();

                // A booking time in the past is moved to now, and a missing one defaults to now. A
                // future time is kept as it is.
                if (bookingTime != null && bookingTime.isBefore(LocalDateTime.now())) {
                    paymentInfo.setBookingTime(LocalDateTime.now());
                }

                if(bookingTime==null) {
                    paymentInfo.setBookingTime(LocalDateTime.now());
                }

                // agentAccNo is stored through PaymentInfoSysFiled only when the detail carries a
                // non-empty value.
                if (StringUtils.isNotEmpty(payDetail.getAgentAccNo())) {
                    PaymentInfoSysFiled.set(paymentInfo, "agentAccNo", payDetail.getAgentAccNo());
                }
                paymentInfo.setBatchSeqID(batchSeqID);
                paymentInfo.setBizType(bizType);
                paymentInfo.setSubBizType(subBizType);
                // Batch-level total amount and count are copied onto every row.
                paymentInfo.setTotalAmount(totalAmount);
                paymentInfo.setTotalCount(totalCount);
                // Only incomeType "individual", in any case, marks the payee as an individual.
                // Null and every other value give FALSE.
                if ("individual".equalsIgnoreCase(payDetail.getIncomeType())) {
                    paymentInfo.setIndividual(Boolean.TRUE);
                } else {
                    paymentInfo.setIndividual(Boolean.FALSE);
                }
                paymentInfo.setEmails(payDetail.getEmail());
                paymentInfo.setRequestTime(requestTime);
                // Each row gets its own request sequence and a freshly generated long id, which
                // convert2Body later returns as ebSeqId.
                paymentInfo.setRequestSeq(Sequence.genSequence());
                paymentInfo.setInsertBatchSeq(payRequest.getBody().getBatchSeqID());
                paymentInfo.setDetailBizNo(payDetail.getDetailBizNo());
                paymentInfo.setId(String.valueOf(ID.genLongId()));
                paymentInfo.setTransUp(payDetail.getTransUp());
                // Matching properties of the payer account are copied onto the row here. The
                // currency fields assigned below come after this copy.
                FieldUtils.fieldsCopy(bankAcnt, paymentInfo);

                //将请求报文的币别 转换 为出款银行币别，并重新赋值到 paymentInfo 对象的currency字段
                String bankCurrency = CurrencyUtils.convert2Bank(currency);
                // A request currency with no bank mapping gives null and the row is rejected. The
                // bank code goes into currency and payCurrency, while the request's standard code
                // is kept in isoCurrencyCode.
                Preconditions.checkArgument(Objects.nonNull(bankCurrency),
                        String.format(ResManager.loadKDString("无法将标准币别：%s转换成银行币别,请维护正确的币别映射。","PaymentConvert_22","ebg-aqap-business"),
                                bankAcnt.getCurrency()));

                paymentInfo.setCurrency(bankCurrency);
                paymentInfo.setPayCurrency(bankCurrency);
                paymentInfo.setIsoCurrencyCode(currency);

                String detailSeqID = payDetail.getDetailSeqID();
                // detailSeqID must be non-blank and unique within the batch. The ID joins the set
                // only after both checks pass, so with "A","A" the second row fails with an
                // IllegalStateException, which is also collected.
                Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID), ResManager.loadKDString("detailSeqID 不能为空","PaymentConvert_6","ebg-aqap-business"));
                Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID),
                        String.format(ResManager.loadKDString("detailSeqID 重复 : %s","PaymentConvert_23","ebg-aqap-business"),
                                detailSeqID));
                detailSeqIDSet.add(detailSeqID);
                paymentInfo.setDetailSeqID(detailSeqID);

                String incomeAccNo = paymentInfo.getIncomeAccNo();

                incomeAccNo = incomeAccNo == null ? null : incomeAccNo.replaceAll("\\u200b", "");

                // For overseaPay on bank version "BOCHK_DC" whose trimmed useCN equals the
                // localized PaymentConvert_8 text, the account-number, bank-name and numeric
                // checks are skipped and the bank name is taken from the detail. In every other
                // case all three checks apply.
                if ("overseaPay".equalsIgnoreCase(subBizType) &&
                        ebContext.getBankVersionID().equalsIgnoreCase("BOCHK_DC") &&
                        StringUtils.isNotEmpty(paymentInfo.getUseCN()) && ResManager.loadKDString("转数快", "PaymentConvert_8", "ebg-aqap-business").equalsIgnoreCase(paymentInfo.getUseCN().trim())
                ) {
                    paymentInfo.setIncomeAccNo(incomeAccNo);
                    paymentInfo.setIncomeBankName(payDetail.getIncomeBankName());
                }
                else
                {
                    paymentInfo.setIncomeAccNo(incomeAccNo);
                    Preconditions.checkArgument(StrUtil.isNotBlank(incomeAccNo), MultiLang.getIncomeAccountEmptyTip());
                    Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeBankName()), MultiLang.getIncomeBankEmptyTip());
                    Preconditions.checkArgument(CheckUtil.checkNumber(incomeAccNo),
                            MultiLang.getIncomeAccountIllegalTip(incomeAccNo));
                }


                // Payee name, amount and explanation are required for every row, whichever branch
                // above was taken.
                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeAccName()), ResManager.loadKDString("收款户名不能为空","PaymentConvert_9","ebg-aqap-business"));
                Preconditions.checkArgument(Objects.nonNull(paymentInfo.getAmount()), ResManager.loadKDString("付款金额不能为空","PaymentConvert_10","ebg-aqap-business"));
                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getExplanation()), ResManager.loadKDString("付款摘要不能为空","PaymentConvert_11","ebg-aqap-business"));


                // Same exemption test, but useCN is compared untrimmed here. A value with
                // surrounding spaces that was exempt above is therefore validated by the else
                // branch below.
                if ("overseaPay".equalsIgnoreCase(subBizType) &&
                        ebContext.getBankVersionID().equalsIgnoreCase("BOCHK_DC") &&
                        ResManager.loadKDString("转数快", "PaymentConvert_8", "ebg-aqap-business").equalsIgnoreCase(paymentInfo.getUseCN())
                ) {
                    paymentInfo.setIncomeAccNo(incomeAccNo);
                    paymentInfo.setIncomeBankName(payDetail.getIncomeBankName());
                } else {
                    Preconditions.checkArgument(StrUtil.isNotBlank(incomeAccNo), MultiLang.getIncomeAccountEmptyTip());
                    Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeBankName()), MultiLang.getIncomeBankEmptyTip());
                    Preconditions.checkArgument(CheckUtil.checkNumber(incomeAccNo),
                            MultiLang.getIncomeAccountIllegalTip(incomeAccNo));
                }


                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeAccName()), ResManager.loadKDString("收款户名不能为空","PaymentConvert_9","ebg-aqap-business"));
                Preconditions.checkArgument(Objects.nonNull(paymentInfo.getAmount()), ResManager.loadKDString("付款金额不能为空","PaymentConvert_10","ebg-aqap-business"));
                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getExplanation()), ResManager.loadKDString("付款摘要不能为空","PaymentConvert_11","ebg-aqap-business"));


                // Spaces are rejected only in names that CheckUtil treats as Chinese. Other names
                // may contain spaces.
                if (CheckUtil.isChineseStr(paymentInfo.getIncomeAccName())) {
                    Preconditions.checkArgument(CheckUtil.isNotContainSpace(paymentInfo.getIncomeAccName()),
                            String.format(ResManager.loadKDString("户名[%s]包含空格,请检查","PaymentConvert_12","ebg-aqap-business"), paymentInfo.getIncomeAccName())
                    );
                }
                // The amount is parsed again from its string form through the same BigDecimal
                // check as the batch total.
                paymentInfo.setAmount(CheckUtil.checkBigDecimal(paymentInfo.getAmount().toString(),ResManager.loadKDString("付款金额","PaymentConvert_13","ebg-aqap-business")));
                //判断出款方和收款方是否是同一银行
                paymentInfo.setSameBank(isSameBank(bankAcnt, paymentInfo));
                //判断出款方和收款方是否是同一城市
                paymentInfo.setSameCity(isSameCity(bankAcnt, paymentInfo));
                // If a CNAPS code is present it must be 1 to 12 digits: "102100099996" passes,
                // "1021-0009" and a 13-digit code fail.
                paymentInfo.setIncomeCnaps(payDetail.getIncomeCnapsCode());

                if(!StringUtils.isEmpty(paymentInfo.getIncomeCnaps()))
                {
                    Preconditions.checkArgument(ReUtil.isMatch("^\\d{1,12}$", paymentInfo.getIncomeCnaps()),ResManager.loadKDString("收款方联行号格式不正确,只能为不大于12位的纯数字","PaymentConvert_14","ebg-aqap-business"));
                }
                // Only rows that reach this point add to the running sum. Any earlier failure
                // already dooms the batch.
                actualTotalAmount = actualTotalAmount.add(paymentInfo.getAmount());
                paymentInfo.setMerge(payDetail.isMergeFlag());
                paymentInfo.setForce(payDetail.isForce());
                paymentInfo.setUrgent(payDetail.isUrgent());

                // An empty area code on the detail is stored on the row as "" rather than left as
                // it is.
                if(StringUtils.isEmpty(payDetail.getIncomeAreaCode())) {
                    paymentInfo.setIncomeAreaCode("");
                }

                // The explanation is trimmed last, after the non-blank check, so "  rent " is
                // stored as "rent".
                String explation = StringUtils.isNotEmpty(paymentInfo.getExplanation())?paymentInfo.getExplanation().trim():"";
                paymentInfo.setExplanation(explation);
            }
            catch (IllegalArgumentException | IllegalStateException e)
            {
                // The failing detail's own seq ID is used as the key, even when that ID was blank
                // or a duplicate.
                illegalPaymentResult.addIllegalPayment(payDetail.getDetailSeqID(), e.getMessage());
            }
        }

        // One exception carries the messages of all failed details, so nothing from the batch
        // proceeds.
        if(illegalPaymentResult.isHasIllegal())
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());

        // Whether the batch counts as salary payment is judged from the first row only. It then
        // requires the bank version's salary switch to be "true", in any case.
        if (UseConvertor.isSalary(paymentInfos.get(0))) {
            ObjectPropertyOpService objectPropertyService = (ObjectPropertyOpService) SpringContextUtil.getBean(ObjectPropertyOpService.class);
            String payForSalary = objectPropertyService.isOpenPayForSalary(ebContext.getBankVersionID());
            if (!StringUtils.equalsIgnoreCase("true", payForSalary)) {
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("代发工资业务未启用，请在查询与支付-银行参数配置，开启代发工资业务开关后重试。","PaymentConvert_15","ebg-aqap-business"));
            }
        }
        // compareTo ignores scale, so 100.0 and 100.00 match. Two rows of 50.00 and 49.99 against
        // a declared 100.00 fail.
        if (actualTotalAmount.compareTo(totalAmount) != 0) {
            throw EBExceiptionUtil.preCheckException(
                    String.format(ResManager.loadKDString("接入方传的总金额 ：%s","PaymentConvert_27","ebg-aqap-business"), totalAmount) +
                    String.format(ResManager.loadKDString(" 与计算后的总金额不符 ：%s","PaymentConvert_28","ebg-aqap-business"), actualTotalAmount));
        }
        return paymentInfos;
    }

    //判断出款方与收款方是否是同一银行
    public static boolean isSameBank(BankAcnt acnt, PaymentInfo paymentInfo) {


        // A direct name match comes first: the names are equal ignoring case, or the payee bank
        // name contains the payer bank name (case-sensitive). For example, payer "X Bank" and
        // payee "X Bank Shanghai Branch" give true.
        String bankVersionID = acnt.getBankVersionId();
        String payerBank = acnt.getBankName();
        String incomeBankName = paymentInfo.getIncomeBankName();

        if (StringUtils.isNotEmpty(incomeBankName) && StringUtils.isNotEmpty(payerBank)
                && (payerBank.equalsIgnoreCase(incomeBankName) ||
                incomeBankName.contains(payerBank))) {
            return true;
        }

        // Keywords are looked up per bank version in the BankBundleManager cache first. On a miss
        // they come from BankKeyWordsService, and a non-empty result is cached.
        List<String> keyWords = BankBundleManager.getInstance().getKeyWords(bankVersionID);
        if (keyWords == null || keyWords.isEmpty()) {
            keyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
            if (keyWords != null && !keyWords.isEmpty()) {
                BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);
            }
        }

        // The last fallback is the bundle's own bank keywords, which are written to the cache even
        // when empty.
        if (keyWords == null || keyWords.isEmpty()) {
            keyWords = BankBundleManager.getInstance().getBankKeyWords(bankVersionID);
            BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);
        }

        if (keyWords == null || StringUtils.isEmpty(incomeBankName)) {
            return false;
        }
        // A keyword matches if either string contains the other, so both "X Bank" and a shorter
        // "X" match the payee name "X Bank Beijing".
        for (String key : keyWords) {
            if (incomeBankName.contains(key) || key.contains(incomeBankName)) {
                return true;
            }
        }
        return false;
    }

    //判断出款方与收款方是否是同一城市
    public static boolean isSameCity(BankAcnt acnt, PaymentInfo paymentInfo) {
        // Blank city on either side gives false. Otherwise cities match when equal ignoring case
        // or when one contains the other (case-sensitive), so "Shenzhen" and "Shenzhen City" count
        // as the same city.
        String payerCity = acnt.getCity();
        String incomeCity = paymentInfo.getIncomeCity();
        if (StrUtil.isBlank(payerCity) || StrUtil.isBlank(incomeCity)) {
            return false;
        }
        if (payerCity.equalsIgnoreCase(incomeCity) ||
                payerCity.contains(incomeCity) ||
                incomeCity.contains(payerCity)) {
            return true;
        }
        return false;
    }

    //根据入库的的 paymentInfos和 报文的 payRequest 生成 PayResponse
    public static PayResponse convertToResponse(List<PaymentInfo> paymentInfos, PayRequest payRequest) {
        // The response reuses the request header. Batch seq ID, total amount, total count and fee
        // type come from the request body, not from the stored rows.
        PayResponse response = new PayResponse();
        response.setHeader(payRequest.getHeader());
        //根据入库的 paymentInfos 生成 PayBody
        PayBody body = convert2Body(paymentInfos);
        //都把Body设到接口的 PayResponse 里面
        body.setBatchSeqID(payRequest.getBody().getBatchSeqID());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        body.setFeeType(payRequest.getBody().getFeeType());
        response.setBody(body);
        return response;
    }

    //根据入库的的 paymentInfos 和 报文的 queryPayRequest 生成 queryPayResponse
    public static QueryPayResponse convertToResponse(List<PaymentInfo> paymentInfos, QueryPayRequest queryPayRequest) {
        // Same shape for a status query, but only the batch seq ID is taken from the query
        // request. Totals and fee type stay as convert2Body leaves them.
        QueryPayResponse response = new QueryPayResponse();
        response.setHeader(queryPayRequest.getHeader());
        //根据入库的 paymentInfos 生成 PayBody
        PayBody body = convert2Body(paymentInfos);
        body.setBatchSeqID(queryPayRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }


    //根据入库的 paymentInfos 集合 生成 PayBody
    public static PayBody convert2Body(List<PaymentInfo> paymentInfos) {
        // Builds one PayDetail per stored row, in list order. An empty list gives a body with an
        // empty details list.
        PayBody body = new PayBody();
        List<PayDetail> details = new ArrayList<>(paymentInfos.size());


        for (PaymentInfo paymentInfo : paymentInfos) {
            PayDetail payDetail = new PayDetail();
            //从paymentInfo的相应字段 设置payDetail
            FieldUtils.fieldsCopy(paymentInfo, payDetail);
            payDetail.setMergeFlag(paymentInfo.getMerge());
            payDetail.setKdFlagID(paymentInfo.getKdFlagID());
            // The detail is added to the list before its remaining fields are set. The list holds
            // the same object, so the later setters still reach the response.
            details.add(payDetail);
            payDetail.setBankMsg(paymentInfo.bankMsgDetails());
            payDetail.setEbSeqId(paymentInfo.getId());
            // The stored numeric status is mapped to a PaymentState and then to the EBG status
            // whose name is returned.
            payDetail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(paymentInfo.getStatus())).getName());

            payDetail.setTransUp(paymentInfo.getTransUp());

            // Message choice: a FAIL row with a bank message shows the status message plus the
            // bank reason. Otherwise a row without an error message shows the status message
            // alone, and the rest show the status and error messages together.
            if(PaymentState.FAIL.getId() == paymentInfo.getStatus() && !StringUtils.isEmpty(paymentInfo.getBankMsg()))
            {
                payDetail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s","PaymentConvert_24","ebg-aqap-business"), paymentInfo.getStatusMsg()) +"，"+
                        String.format(ResManager.loadKDString("原因：%s","PaymentConvert_25","ebg-aqap-business"), paymentInfo.getBankMsg()));
            }
            else if(StringUtils.isEmpty(paymentInfo.getErrorMsg()))
            {
                payDetail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s","PaymentConvert_24","ebg-aqap-business"), paymentInfo.getStatusMsg()));
            }
            else
            {
                payDetail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,%2$s","PaymentConvert_26","ebg-aqap-business"), paymentInfo.getStatusMsg(), paymentInfo.getErrorMsg()));
            }
        }

        body.setDetails(details);
        return body;
    }

}

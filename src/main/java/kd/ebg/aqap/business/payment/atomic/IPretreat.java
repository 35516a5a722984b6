/*
 * Defines bank-specific preprocessing of a payment: choosing its implementation info and filling
 * in extra data. It also turns payment property names into localized labels followed by "=". Every
 * implementation uses one shared map, which is filled on first use by either the default method or
 * the static accessor. getMethodName returns the name of the method that called it, with "()"
 * appended.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * 付款数据预处理接口(各个银行需要对数据进行预处理的话继承此接口)
 */
public interface IPretreat extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo>, IBankServiceDesc {
    /**
     * Interface fields are implicitly public static final. The reference is fixed, but the
     * contents are shared and mutable across all implementations; the map starts empty and is
     * filled on the first lookup.
     */
    static Map<String, String> paymentPropertyTranslateMap = new HashMap<>(16);

    /**
     * 自定义业务规则接口(若银行付款接口需特殊定义需要实现此接口)
     * 根据付款对象信息获取自定义业务接口
     */
    BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo);

    /**
     * 补充付款数据
     */
    void appendData(PaymentInfo paymentInfo);


    /**
     * 银行该字段对应的中文翻译（可以重写为银行字段）
     */
    default String getBankConfigTranslate(String paymentPropertyName) {
        // The default just appends "=" to the name, so "accNo" becomes "accNo=". A bank
        // implementation can override it to use its own labels.
        return paymentPropertyName + "=";
    }

    default String getMethodName() {
        // Index 0 is getStackTrace itself and index 1 is this method, so index 2 is its caller.
        // Called from getBusiImplInfo, it returns "getBusiImplInfo()".
        return Thread.currentThread().getStackTrace()[2].getMethodName() + "()";
    }

    default String getPaymentPropertyTranslate(String paymentPropertyName) {
        // Fills the map once, with the same entries getPaymentPropertyTranslateMap adds, so both
        // paths give the same labels. Several spellings of one name, such as detail_seq_id,
        // detailSeqId and detailSeqID, share one label.
        if (paymentPropertyTranslateMap.size() == 0) {
            paymentPropertyTranslateMap.put("accNo", ResManager.loadKDString("账号", "IPretreat_0", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detail_seq_id", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqId", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqID", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("sameBank", ResManager.loadKDString("同行", "IPretreat_2", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("urgent", ResManager.loadKDString("加急", "IPretreat_3", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("bizType", ResManager.loadKDString("付款业务类型", "IPretreat_4", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("subBizType", ResManager.loadKDString("子业务类型", "IPretreat_5", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("individual", ResManager.loadKDString("是否对私付款", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("isIndividual", ResManager.loadKDString("是否对私付款", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batch_seq_id", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqId", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqID", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("is2Merge", ResManager.loadKDString("并笔", "IPretreat_8", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("useCn", ResManager.loadKDString("用途", "IPretreat_9", "ebg-aqap-business", new Object[0]));
        }
        // Every "=" is stripped first, so "accNo=" and "accNo" look up the same key and the result
        // ends with exactly one "=".
        paymentPropertyName = paymentPropertyName.replaceAll("=", "");
        if (paymentPropertyTranslateMap.containsKey(paymentPropertyName)) {
            return paymentPropertyTranslateMap.get(paymentPropertyName) + "=";
        }
        // An unknown name comes back as given with its "=" removed and one "=" added, so "foo=="
        // becomes "foo=".
        return paymentPropertyName + "=";
    }

    static Map getPaymentPropertyTranslateMap() {
        // Same lazy fill as getPaymentPropertyTranslate, so whichever method runs first populates
        // the shared map.
        if (paymentPropertyTranslateMap.size() == 0) {
            paymentPropertyTranslateMap.put("accNo", ResManager.loadKDString("账号", "IPretreat_0", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detail_seq_id", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqId", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqID", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("sameBank", ResManager.loadKDString("同行", "IPretreat_2", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("urgent", ResManager.loadKDString("加急", "IPretreat_3", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("bizType", ResManager.loadKDString("付款业务类型", "IPretreat_4", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("subBizType", ResManager.loadKDString("子业务类型", "IPretreat_5", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("individual", ResManager.loadKDString("是否对私付款", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("isIndividual", ResManager.loadKDString("是否对私付款", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batch_seq_id", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqId", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqID", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("is2Merge", ResManager.loadKDString("并笔", "IPretreat_8", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("useCn", ResManager.loadKDString("用途", "IPretreat_9", "ebg-aqap-business", new Object[0]));
        }
        // Returns the shared map itself, without a copy, so a caller's changes affect every later
        // translation.
        return paymentPropertyTranslateMap;
    }
}

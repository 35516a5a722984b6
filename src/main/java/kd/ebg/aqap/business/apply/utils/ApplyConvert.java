/*
 * Turns apply and cancel requests into one BankApplyRequest form for the bank layer. Both
 * converters look up the account by account number and the current context's custom ID. That
 * account's bank version then selects the bank's function items, and buildBsnStr maps the
 * requested function keys onto those items. The header is copied field by field from the incoming
 * request header.
 */
package kd.ebg.aqap.business.apply.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyRequest;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ApplyConvert {

    /**
     * A cancel request reuses BankApplyRequest. It differs from an apply request only in the ID
     * number it sends.
     */
    public static BankApplyRequest convert(CancelApplyRequest paramRequest){
        BankApplyRequest request = new BankApplyRequest();

        request.setZuID(EBContext.getContext().getCustomID());

        BankHeader header=new BankHeader();
        request.setHeader(header);
        String accNo = paramRequest.getBody().getAccNo();
        // The looked-up account supplies the login ID and bank version used below, so it must
        // exist for the current customer.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        request.setBsnStr(buildBsnStr(paramRequest.getBody().getFunKey(), mainAcnt.getBankVersionId()));
        // A cancel has no USC code in its body, so an empty ID number is sent instead.
        request.setIDNo("");
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setBizType(paramRequest.getHeader().getBizType());
        header.setBizSeqID(paramRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(paramRequest.getHeader().getCustomId());
        header.setSubBizType(paramRequest.getHeader().getSubBizType());
        header.setClientName(paramRequest.getHeader().getClientName());
        header.setClientVersion(paramRequest.getHeader().getClientVersion());
        header.setExtData(paramRequest.getHeader().getExtData());
        return request;
    }

    public static BankApplyRequest convert(ApplyRequest paramRequest) {
        BankApplyRequest request = new BankApplyRequest();

        request.setZuID(EBContext.getContext().getCustomID());

        BankHeader header=new BankHeader();
        request.setHeader(header);
        String accNo = paramRequest.getBody().getAccNo();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        request.setBsnStr(buildBsnStr(paramRequest.getBody().getFunKey(), mainAcnt.getBankVersionId()));
        // An apply request sends the body's USC code as the ID number.
        request.setIDNo(paramRequest.getBody().getUscCode());
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setBizType(paramRequest.getHeader().getBizType());
        header.setBizSeqID(paramRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(paramRequest.getHeader().getCustomId());
        header.setSubBizType(paramRequest.getHeader().getSubBizType());
        header.setClientName(paramRequest.getHeader().getClientName());
        header.setClientVersion(paramRequest.getHeader().getClientVersion());
        header.setExtData(paramRequest.getHeader().getExtData());
        return request;
    }

    /**
     * Maps comma-separated function keys onto the bank version's function strings. It returns null
     * when the version defines no function items and an empty string when none of the keys match.
     * Example: funKey "A,C" with items A→x, B→y, C→z gives "x,z".
     */
    static String buildBsnStr(String funKey,String bankVersionID) {
        List<BankPropertyFunItem> bankPropertyFunItems = BankBundleManager.getInstance().getBankVersionInfo(bankVersionID).getBankPropertyFunItems();
        if (CollectionUtil.isNotEmpty(bankPropertyFunItems)) {
            StringBuilder result = new StringBuilder();
            // funKey must be non-null. Keys are matched exactly, without trimming, and a repeated
            // key collapses into one entry of the set.
            String[] keys = funKey.split(",");
            Set<String> keySet = Arrays.stream(keys).collect(Collectors.toSet());
            // Output order follows the bank's item list, not the order of the keys, so "C,A" also
            // gives "x,z".
            for (BankPropertyFunItem b : bankPropertyFunItems) {
                if (keySet.contains(b.getKey())) {
                    result.append(b.getFunStr()).append(",");
                }
            }
            // Drops the trailing comma that each appended item leaves. An empty builder is
            // returned as is, because it has no comma to remove.
            return StringUtils.isEmpty(result.toString()) ? result.toString() : result.substring(0, result.length() - 1);
        }
        return null;
    }

}

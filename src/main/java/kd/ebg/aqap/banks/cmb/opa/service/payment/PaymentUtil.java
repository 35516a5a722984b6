/*
 * Builds the client reference sent to the bank from a payment's sequence ids and records it on the
 * payment as its bank reference id; getSeqIdFromYurref turns such a reference back into the bare
 * id. The reference gets the longer cloud prefix when BankBusinessConfig reports cloud mode, and
 * "KD_" otherwise. Each builder also calls the shared business PaymentUtil to set a flag id from
 * the matching sequence id.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentUtil {
    /**
     * An existing bank reference id is reused; only when it is empty is a new one built, and that
     * build also stores it, so later calls return the same value.
     */
    public static String getYurRef(PaymentInfo info) {
        String yurRef = info.getBankRefID();
        if (StringUtils.isEmpty(yurRef)) {
            yurRef = getBankDetailSeqId(info);
        }
        return yurRef;
    }


    public static String getBankDetailSeqId(PaymentInfo info) throws EBServiceException {
        String result = info.getBankDetailSeqId();
        // The id is read before this call, so the prefix is added to the id as it was on entry.
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        info.setBankRefID(result);
        return result;
    }


    /**
     * The first payment's batch id is used, and the same reference is written to every payment in
     * the array.
     */
    public static String getBankBatchSeqId(PaymentInfo infos[]) throws EBServiceException {
        String result = infos[0].getBankBatchSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(infos);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        for (PaymentInfo info : infos) {
            info.setBankRefID(result);
        }
        return result;
    }

    public static String getBankBatchSeqId(PaymentInfo info) throws EBServiceException {
        String result = info.getBankBatchSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        info.setBankRefID(result);
        return result;
    }

    /**
     * The first "KD_" ends the prefix, so "KD_123" gives index 0 plus 3, which is "123". A
     * reference without "KD_" comes back unchanged.
     */
    public static String getSeqIdFromYurref(String yurref) {
        if (yurref.contains("KD_")) {
            // strips either the "KD_" or the "KINGDEEKD_" prefix
            return yurref.substring(yurref.indexOf("KD_") + "KD_".length());
        }
        return yurref;
    }
}

/*
 * Builds the status query message for the given payments and delegates all of the work to
 * PackerUtil.getQueryPaymentStr.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

public class QueryPayPakcer {
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {

        return PackerUtil.getQueryPaymentStr(paymentInfos);
    }
}

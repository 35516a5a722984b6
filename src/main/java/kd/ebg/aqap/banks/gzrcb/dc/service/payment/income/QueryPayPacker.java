/*
 * Builds the YQ283 payment status query by handing the whole payment array to
 * PackerUtil.getQueryPaymentStr.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] payInfos) throws EBServiceException {
        return PackerUtil.getQueryPaymentStr(payInfos);
    }

}

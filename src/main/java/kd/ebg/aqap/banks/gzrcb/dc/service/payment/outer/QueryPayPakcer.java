/*
 * Builds the payment status query text by handing all the given payments to
 * PackerUtil.getQueryPaymentStr. The class holds no state of its own.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer;

import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

/**
 * @Description 查询转账业务打包
 */ 
public class QueryPayPakcer {
    public QueryPayPakcer() {
    }

    public String packQueryPay(PaymentInfo[] payInfos) throws EBServiceException {
        return PackerUtil.getQueryPaymentStr(payInfos);
    }
}

/*
 * Sets the state of the first PaymentInfo from the bank's reply to an NWXM05 submission. Only the
 * header response code is read, and nothing inside TX_INFO is examined.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class PayParser {

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // Even code "000000" sets only SUBMITED, not SUCCESS, and the final result comes from
        // QueryPayParser. Any other code gives UNKNOWN rather than FAIL, so a non-zero reply is
        // not recorded as a definite failure.
        if ("000000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_0", "ebg-aqap-banks-ccb-ecny", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, ResManager.loadKDString("交易未知", "PayParser_1", "ebg-aqap-banks-ccb-ecny", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
    }
}

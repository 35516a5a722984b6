/*
 * Maps the NWXM06 query reply onto the first PaymentInfo in two stages. The header response code
 * decides whether the body is read at all. Only then does the AR_PcsSt_Cd value in the first
 * TX_INFO pick SUCCESS, FAIL, SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class QueryPayParser {

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        // Any header code other than "000000" skips the body entirely. It gives UNKNOWN with the
        // fixed text "UNKNOW" plus the header code and message.
        if ("000000".equals(rspCode)) {
            List<Element> es = root.getChildren("TX_INFO");
            // Takes the first TX_INFO child. The reply must contain at least one, or get(0) throws
            // IndexOutOfBoundsException.
            Element info = es.get(0);
            String detailResult = ParserUtils.checkUnNullableElement(info, "AR_PcsSt_Cd");
            // "00" gives SUCCESS, "02" gives FAIL, "01" gives SUBMITED, and any other value gives
            // UNKNOWN, so for example "03" leaves the payment UNKNOWN. In the SUCCESS, FAIL and
            // UNKNOWN branches, the stored code is the AR_PcsSt_Cd value itself, with an empty
            // message.
            if ("00".equals(detailResult)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_0", "ebg-aqap-banks-ccb-ecny", new Object[0]), detailResult, "");
            } else if ("02".equals(detailResult)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-ccb-ecny", new Object[0]), detailResult, "");
            } else if ("01".equals(detailResult)) {
                // Unlike the other branches, this one stores the header response code and message
                // instead of the AR_PcsSt_Cd value.
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-ccb-ecny", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, ResManager.loadKDString("交易未知", "QueryPayParser_3", "ebg-aqap-banks-ccb-ecny", new Object[0]), detailResult, "");
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "UNKNOW", rspCode, response.getResponseMessage());
        }
    }
}

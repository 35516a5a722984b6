/*
 * Asks the bank about one earlier single payment and turns the reply into a payment state. A
 * failed call leaves the state unknown. When the call succeeds, the STATUS code in TX_INFO decides
 * between success, failure, still in progress and unknown. The individual and income query classes
 * inherit this pack and parse unchanged.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔付款结果查询(6W8020)：按原请求流水号查询，STATUS 0失败 1成功 2处理中 3网银审批中
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // The header gets a new serial number because the query is a request of its own; the
        // payment being asked about is named only by REQUEST_SN1.
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        // This is the bank batch serial number that PaymentImpl.pack put into the payment's
        // header.
        JDomUtils.addChild(txInfo, "REQUEST_SN1", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String code = response.getResponseCode();
        // A failed query call says nothing about the payment itself, so the detail is set to
        // UNKNOWN and TX_INFO is not read.
        if (!CCB_DC_Constants.SUCCESS_CODE.equals(code)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易未知，银行响应码：%s", "QueryPaymentImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]), code), code, response.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        Element txInfo = ParserUtils.getUnNullChildElement(root, CCB_DC_Constants.TX_INFO);
        String status = ParserUtils.checkUnNullableElement(txInfo, "STATUS");
        // REMARK is optional; JDOM returns null when it is absent, and that null is passed on as
        // the message.
        String remark = txInfo.getChildTextTrim("REMARK");
        // From here on, the STATUS code and REMARK are stored as the bank's code and message in
        // place of the response code.
        if ("1".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPaymentImpl_1", "ebg-aqap-banks-ccb-dc", new Object[0]), status, remark);
        } else if ("0".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPaymentImpl_2", "ebg-aqap-banks-ccb-dc", new Object[0]), status, remark);
        } else if ("2".equals(status) || "3".equals(status)) {
            // Both in-progress codes become SUBMITED. The state text is looked up by the code in
            // Status_OF_6W2104.
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, CCB_DC_Constants.Status_OF_6W2104.get(status), status, remark);
        } else {
            // Any other value leaves the detail UNKNOWN with the raw code in the text. Example:
            // status "9" gives "交易未知，银行状态码:9".
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易未知，银行状态码:%s", "QueryPaymentImpl_3", "ebg-aqap-banks-ccb-dc", new Object[0]), status), status, remark);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W8020";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企业单笔付款结果查询", "QueryPaymentImpl_4", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}

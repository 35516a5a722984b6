/*
 * Builds and reads the bank's digital-currency withdrawal messages, which move funds out of the
 * payer's wallet. pack sends CMRB27 when the payee is at the same bank and CMRB28 otherwise,
 * filling a Dcep element under a root from ABC_DC_Packer. parse reads only the reply header
 * through ABC_DC_Parser and sets a state on each payment in the request from its response code.
 * defaultQueryClass names the etoe QueryPayImpl, the same one the recharge class names.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.ecny.service.payment.BranchUtil;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        // pack relies on this size of one, because it reads only the first entry of the request
        // list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev example";
    }

    @Override
    public String getBizCode() {
        return "CMRB27/CMRB28";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币提现：本行对公钱包转本行对公账户-CMRB27 本行对公钱包转他行对公账户-CMRB28",
                "PayImpl_5", "ebg-aqap-banks-abc-ecny");
    }

    @Override
    public boolean match(PaymentInfo info) {
        // Gives false for any payment info without checking it.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The request list must not be empty, since element 0 is read without a check.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // Same-bank payees get CMRB27. Any other payee gets CMRB28, which adds a credit branch
        // number and a trxPrps field.
        if (paymentInfo.is2SameBank()) {
            // 本行数币钱包转本行对公
            //创建报文内层结构
            Element root = ABC_DC_Packer.createABCRoot4New("CMRB27", paymentInfo.getBankBatchSeqID());
            // Sides are the reverse of a recharge: the debit side is the payer's own account and
            // name, and the credit side is the income account. The amount is rounded half-up to
            // two decimals, so 0.005 becomes "0.01" and 7 becomes "7.00". Currency is fixed to
            // CNY, and the explanation fills transAbs.
            Element dcep = JDomUtils.addChild(root, "Dcep");
            //借方账号
            JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getAccNo());
            //借方账户名称
            JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getAccName());
            //贷方账号
            JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getIncomeAccNo());
            //贷方账户名称
            JDomUtils.addChild(dcep, "crAccName", paymentInfo.getIncomeAccName());
            //交易金额
            JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            //币种
            JDomUtils.addChild(dcep, "curCode", "CNY");
            //摘要
            JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());
            // ABC_DC_Packer turns the built tree into the message text that is sent.
            return ABC_DC_Packer.covert2ABCMessage(root);
        } else {
            // 本行数币钱包转他行对公账户
            //创建报文内层结构
            Element root = ABC_DC_Packer.createABCRoot4New("CMRB28", paymentInfo.getBankBatchSeqID());
            Element dcep = JDomUtils.addChild(root, "Dcep");
            //借方账号
            JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getAccNo());
            //借方账户名称
            JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getAccName());
            //贷方行号
            BranchUtil.instance();
            // After BranchUtil.instance() is called, the branch number is found from the income
            // bank's name, because the payee's bank is the one outside this bank.
            String bankCnapCode = BranchUtil.getCode(paymentInfo.getIncomeBankName());
            // Unlike the cross-bank recharge, the branch number goes on the credit side here as
            // crBranchNo. The accounts, amount, currency and summary match CMRB27, and trxPrps is
            // always TF99.
            JDomUtils.addChild(dcep, "crBranchNo", bankCnapCode);
            //贷方账号
            JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getIncomeAccNo());
            //贷方账户名称
            JDomUtils.addChild(dcep, "crAccName", paymentInfo.getIncomeAccName());
            //交易金额
            JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            //币种
            JDomUtils.addChild(dcep, "curCode", "CNY");
            //摘要
            JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());
            //业务类型
            JDomUtils.addChild(dcep, "trxPrps", "TF99");
            return ABC_DC_Packer.covert2ABCMessage(root);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Parsing the reply to an element tree and reading its header come before any state
        // decision.
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // With no RespCode value, every payment is set UNKNOWN with a message naming the missing
        // or empty node, plus the header's code and message.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString(
                    "银行响应报文不存在RespCode节点或该节点为空", "PayImpl_1", "ebg-aqap-banks-abc-ecny"), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // "0000" gives SUBMITED with the "processing" text and empty bank code and message. Every
        // other non-empty code, e.g. "1001", gives UNKNOWN with the bank's own code and message.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString(
                    "交易处理中", "PayImpl_2", "ebg-aqap-banks-abc-ecny"), "", "");
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString(
                    "银行返回未知状态", "PayImpl_3", "ebg-aqap-banks-abc-ecny"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // The response wraps the request's own payment infos after their states have been set.
        return new EBBankPayResponse(paymentInfos);
    }
}

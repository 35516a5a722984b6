/*
 * Submits a batch of payments to individuals as one file-based 6W2102 request. pack writes the
 * payments into a file using the helper chosen by the account's configured file type, and uploads
 * it through CCB_DCFileUtil. It then sends a request naming that file, with the count, the total
 * amount and the account's bill and use codes. parse records only whether the bank accepted the
 * batch; QueryPaymentImpl settles each payment later. match returns false, so only
 * PretreatmentImpl selects this class.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil.FileHelperFactory;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 标准批量代发(6W2102)：代发明细按配置的地区模板写成文件，经金蝶代理服务放到前置机上，报文中给出文件名；
 * 银行受理后逐笔处理，结果由6W2104/6W0111查询
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Up to 500 payments share one file and one request.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    /**
     * 由预处理类 PretreatmentImpl 选择
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] infos = request.getPaymentInfoAsArray();
        // Account, currency and batch id for the whole batch are taken from the first payment, so
        // every payment in the batch is assumed to share them.
        PaymentInfo first = infos[0];
        CCB_DC_Packer.checkCurrency(first.getCurrency());
        // The name is the account number, an underscore, the batch id and .txt; for example,
        // account 123 with batch id 456 gives 123_456.txt.
        String fileName = first.getAccNo() + "_" + first.getBankBatchSeqId() + ".txt";
        String fileContent = FileHelperFactory.createFileHelper(BankBusinessConfig.getBatchPayFileType(first.getAccNo())).packFileContent(infos);
        // The file is uploaded before the request naming it is built and sent.
        new CCB_DCFileUtil().uploadFile(fileName, fileContent);

        BigDecimal total = BigDecimal.ZERO;
        // Example: amounts 100.00 and 250.5 add up to 350.5, which setScale(2) writes as 350.50.
        for (PaymentInfo info : infos) {
            total = total.add(info.getAmount());
        }
        // The batch id doubles as the request sequence, which the result query later sends as
        // REQUEST_SN1.
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), first.getBankBatchSeqId());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO", first.getAccNo());
        JDomUtils.addChild(txInfo, "BILL_CODE", BankBusinessConfig.getInnerSalaryBillCode(first.getAccNo()));
        JDomUtils.addChild(txInfo, "USEOF_CODE", BankBusinessConfig.getSalaryUseofCode(first.getAccNo()));
        JDomUtils.addChild(txInfo, "TOTAL_NUM", String.valueOf(infos.length));
        // setScale(2) has no rounding mode, so a total with more than two decimals throws
        // ArithmeticException.
        JDomUtils.addChild(txInfo, "TOTAL_AMOUNT", total.setScale(2).toPlainString());
        JDomUtils.addChild(txInfo, "FILE_NAME", fileName);
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String code = response.getResponseCode();
        // Acceptance is not final success: SUBMITED keeps the payments open for the result query,
        // and a non-success code gives UNKNOWN rather than FAIL.
        if (CCB_DC_Constants.SUCCESS_CODE.equals(code)) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]), code, response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("交易未知", "PaymentImpl_2", "ebg-aqap-banks-ccb-dc", new Object[0]), code, response.getResponseMessage());
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W2102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量代发", "PaymentImpl_6", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}

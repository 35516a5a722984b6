/*
 * Sends a batch salary payment with code 300002. The payee lines travel as a file uploaded through
 * FileUpLoadUtil, while the XML message carries the payer, the count, the total and the file name.
 * pack builds the message, writes and uploads the file, then returns the wrapped XML. parse hands
 * the response to PayParser and stores the bank's serial_no on every payment for the later status
 * query.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.salary;

import static kd.ebg.egf.common.utils.xml.JDomUtils.addChild;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.jshb.dc.proxy.FileUpLoadUtil;
import kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.PayParser;
import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 批量代发工资：代发明细以文件经前置代理上传，报文中给出文件名
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "ZhaoLei";
    }

    @Override
    public String getBizCode() {
        return "300002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量代发工资", "SalaryPaymentImpl_0", "ebg-aqap-banks-jshb-dc", new Object[0]);
    }

    @Override
    public int getBatchSize() {
        // The batch size is 1000; each payment in a batch becomes one line of the upload file.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment's values are used for the payer, currency, purpose and batch
        // number fields.
        PaymentInfo first = paymentInfos.get(0);
        Element root = Packer.buildHead(first.getBankBatchSeqId(), "300002");
        //明细在文件中
        root.getChild("head").getChild("file_flag").setText("1");
        Element body = addChild(root, "body");
        addChild(body, "pay_acno", first.getAccNo());
        addChild(body, "pay_cur_code", first.getCurrency());
        addChild(body, "pay_acname", first.getAccName());
        addChild(body, "as_flag", "0");
        addChild(body, "field_num", "6");
        addChild(body, "record_num", String.valueOf(paymentInfos.size()));
        // The amt element is added now so it keeps its place in the body; its text is filled after
        // the loop has summed the amounts.
        Element amt = addChild(body, "amt");
        // With the marker setting on, the first payment gets its detail sequence ID set, and the
        // purpose becomes that ID, then @KD, then the explanation.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(first);
            addChild(body, "purpose", first.getBankDetailSeqId() + "@KD" + first.getExplanation());
        } else {
            addChild(body, "purpose", first.getExplanation());
        }
        addChild(body, "batch_no", first.getBankBatchSeqId());
        // The file name is built from the batch number, for example batch B001 gives
        // salary_B001.txt. The same name goes into file_name and to the upload.
        String fileName = "salary_" + first.getBankBatchSeqId() + ".txt";
        addChild(body, "file_name", fileName);

        //文件：标题行后每行一笔 ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|
        StringBuilder file = new StringBuilder("ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|");
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            // CARDFLAG is always 0, and each amount is cut, not rounded, to two decimals, so
            // 12.349 is written as 12.34.
            file.append("\r\n").append(info.getIncomeAccNo()).append('|').append(info.getCurrency()).append('|')
                    .append(info.getIncomeAccName()).append('|').append('0').append('|')
                    .append(info.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toPlainString()).append('|')
                    .append(info.getExplanation()).append('|');
            total = total.add(info.getAmount());
        }
        // The total adds the full amounts and truncates once at the end.
        amt.setText(total.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        // The upload runs inside pack, before the message string is returned.
        new FileUpLoadUtil(file.toString()).doBiz(fileName);

        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return TCommon.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        //银行返回的授权流水号，结果查询时上送
        Element head = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), RequestContextUtils.getCharset()).getChild("head");
        // Stores the serial number from the response head on each payment under serial_no, for the
        // status query to send.
        PaymentInfoSysFiled.set(bankPayRequest.getPaymentInfos(), "serial_no", head.getChildTextTrim("serial_no"));
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}

/*
 * Builds and sends a batch salary-payment request, then reads the bank's immediate reply. pack
 * takes the header fields from the first payment info and puts one row per payment into a
 * pipe-delimited text file. It uploads that file under the name "<batch seq id>.txt", then returns
 * an XML message that names the file. parse reads only the reply head and applies one state to the
 * whole batch. It also stores the returned serial_no on every payment, where
 * SalaryQueryPayImpl.pack later reads it.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.salary;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyUpload;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Description 批量工资代发
 */

public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Batch size reported to the framework for this payment type.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Results of batches sent here are fetched by SalaryQueryPayImpl.
        return SalaryQueryPayImpl.class;
    }
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment info.
        return false;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The list must not be empty. Account, currency, name, batch id and explanation for the
        // head all come from this first entry.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String size = String.valueOf(paymentInfos.size());
        // Uses the same business code that getBizCode returns.
        Element ap = DLB_DC_Packer.builedHead("416B300002", paymentInfo.getBankBatchSeqId(), true);
        Element body = JDomUtils.addChild(ap, "body");
        /*拼接body信息*/
        //付款方账号
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        //付款币种
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        //付款方户名
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        //是否外挂磁条卡户（0:非外挂磁条卡，1:外挂磁条卡）
        JDomUtils.addChild(body, "as_flag", "0");
        //外挂磁条卡账号
        JDomUtils.addChild(body, "as_acno");
        //外挂磁条卡户名
        JDomUtils.addChild(body, "as_acname");
        //付款方开户行地址
        JDomUtils.addChild(body, "pay_accaddr");
        //tag_body/serial_record 中包含的字段数  （ACNO CUR_CODE ACNAME CARDFLAG AMT POSTSCRIPT）
        JDomUtils.addChild(body, "field_num", "6");
        //tag_body 中包含的数据记录数
        JDomUtils.addChild(body, "record_num", size);
        //总金额
        JDomUtils.addChild(body, "amt");
        //用途为"代发其他"时标志为"1"，否则为空
        String purpose = paymentInfo.getExplanation();
        // Only the first payment's explanation decides reserved3 for the whole batch. It is "1"
        // when that explanation equals the localized text, and empty otherwise.
        if ( ResManager.loadKDString("代发其他", "SalaryPayImpl_1", "ebg-aqap-banks-dlb-dc") .equals(purpose)){
            JDomUtils.addChild(body, "reserved3", "1");
        }else {
            JDomUtils.addChild(body, "reserved3", "");
        }

        // The purpose element is added only when this config flag is on.
        // setKdFlagIDByBankDetailSeqID runs before the detail seq id is read, so the purpose uses
        // the value left after that call, in the form "<detailSeqId>@KD<explanation>".
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            JDomUtils.addChild(body, "purpose", paymentInfo.getBankDetailSeqId() + "@KD" + paymentInfo.getExplanation());
        }
        //批量代发批次
        JDomUtils.addChild(body, "batch_no", paymentInfo.getBankBatchSeqId());
        //功能保留字段
        JDomUtils.addChild(body, "supply_item", "1001");
        // The same name goes into file_name and is passed to the upload below, so the XML and the
        // uploaded file refer to each other.
        String fileName = paymentInfo.getBankBatchSeqId() + ".txt";
        //文件名称
        JDomUtils.addChild(body, "file_name", fileName);
        //记录数
        JDomUtils.addChild(body, "count", size);

        //拼接文件里面信息

        BigDecimal amount = BigDecimalHelper.ZERO;
        // File rows use "|" after every field, including the last one. The header row and the data
        // rows list the same six fields that field_num declares.
        StringBuilder ftb = new StringBuilder();
        //添加标题
        ftb.append("ACNO" + "|" + "CUR_CODE" + "|" + "ACNAME" + "|" + "CARDFLAG" + "|" + "AMT" + "|" + "POSTSCRIPT" + "|");
        ftb.append("\r\n");
        // The amt element is created empty earlier to keep its place in the body, because the
        // total is only known after this loop.
        for (int i = 0; i < paymentInfos.size(); i++) {
            //收款方账号
            ftb.append(paymentInfos.get(i).getIncomeAccNo()).append("|");
            //收款币种
            ftb.append(paymentInfos.get(i).getCurrency()).append("|");
            //收款人户名
            ftb.append(paymentInfos.get(i).getIncomeAccName()).append("|");
            //是否为非外挂磁条卡(0 表示非外挂磁条卡，1 表示外挂磁条卡)
            ftb.append("0").append("|");
            //金额
            ftb.append(paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString()).append("|");
            //用途
            ftb.append(paymentInfos.get(i).getExplanation()).append("|");
            // Rows are separated by CRLF, and the last row has no trailing line break.
            if (i < paymentInfos.size() - 1) {
                ftb.append("\r\n");
            }
            // The total adds the unscaled amounts and is cut to two decimals only once at the end,
            // e.g. 100.50 + 200.25 gives "300.75".
            amount = BigDecimalHelper.add(amount, paymentInfos.get(i).getAmount());
        }

        //求总金额
        JDomUtils.getChildElement(body, "amt").addContent(amount.setScale(2, BigDecimal.ROUND_DOWN).toString());

        // The file is uploaded before the XML is built and returned, so the file is sent ahead of
        // the message that names it.
        ProxyUpload proxyUpload = new ProxyUpload(ftb.toString());
        proxyUpload.doBiz(fileName);

        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());

        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        // The first 12 characters of the response come before the XML and are dropped before
        // parsing.
        Element root = JDomUtils.string2Root(response.substring(12), encoding);
        Element head = root.getChild("head");
        //响应标志  0：成功 非0：失败
        String succ_flag = head.getChildTextTrim("succ_flag");
        //响应代码 0000：成功  其他失败
        String ret_code = head.getChildTextTrim("ret_code");
        //响应信息
        String ret_info = head.getChildTextTrim("ret_info");
        //序列号
        String serial_no = head.getChildTextTrim("serial_no");
        //保存序列号供结果查询使用
        PaymentInfoSysFiled.set(paymentInfos,  "serial_no",serial_no);
        //succ_flag和ret_code是0,0000，则说明交易成功，代表预提交成功
        if ("0".equalsIgnoreCase(succ_flag) && "0000".equals(ret_code)) {
            // Only succ_flag "0" together with ret_code "0000" counts as accepted, and every
            // payment becomes SUBMITED. The bank code is stored as "succ_flag_ret_code", e.g.
            // "0_0000".
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", succ_flag +"_"+ ret_code, ret_info);
        } else {
            // Any other reply marks the whole batch UNKNOWN rather than FAIL, leaving the final
            // result to the query.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", succ_flag +"_"+ ret_code, ret_info);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "416B300002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量工资代发", "SalaryPayImpl_0", "ebg-aqap-banks-dlb-dc");
    }
}

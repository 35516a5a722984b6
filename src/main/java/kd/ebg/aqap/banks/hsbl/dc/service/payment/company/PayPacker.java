/*
 * Builds the BATCH_PAY request XML for a batch of ordinary payments. The root is a simulator
 * element holding a header from HSBL_DC_Packer and a reqPara with batch-level fields. One list
 * element per payment follows, describing payer, payee, amount and flags. It also decides each
 * payment's serialNo; when that number comes from the detail text, it is written back as the
 * payment's bankDetailSeqId. The result is serialized with the request context charset.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import java.util.Date;

import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.HSBL_DC_Utils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        {
            Element simulator = new Element("simulator");
            Element head = HSBL_DC_Packer.createHead("BATCH_PAY");
            JDomUtils.addChild(simulator, head);
            Element body = JDomUtils.addChild(simulator, "body");
            Element reqPara = JDomUtils.addChild(body, "reqPara");
            //文件格式
            JDomUtils.addChild(reqPara, "fileType", "string");
            //上传方式
            JDomUtils.addChild(reqPara, "uploadMethod", "ftp");
            //所有的交易共用一个
            JDomUtils.addChild(reqPara, "connectCustomerID", RequestContextUtils.getBankParameterValue
                    (HsblMetaDataImpl.connectCustomerID));
            JDomUtils.addChild(reqPara, "netCustomerID", RequestContextUtils.getBankParameterValue(
                    HsblMetaDataImpl.netCustomerID));
            // reqCount equals the number of list entries added below.
            JDomUtils.addChild(reqPara, "reqCount", "" + paymentInfos.length);

            // Only index 0 is read, so an empty array throws here and only the first payment's
            // batch sequence is sent.
            JDomUtils.addChild(reqPara, "batchSequence", paymentInfos[0].getBankBatchSeqId());


            for (int i = 0; i < paymentInfos.length; i++) {

                Element list = JDomUtils.addChild(reqPara, "list");
                String accNo = paymentInfos[i].getAccNo();//银行借记账号
                String name = paymentInfos[i].getAccName();
                JDomUtils.addChild(list, "acntNo", accNo);
                // A configured name for the debit account overrides the name on the payment. An
                // empty configured value keeps the payment's own name.
                if (!StringUtils.isEmpty(BankBusinessConfig.getAcntName(accNo))) {
                    name = BankBusinessConfig.getAcntName(accNo);
                }
                JDomUtils.addChild(list, "acntName", name); // 银行借记账户名
                JDomUtils.addChild(list, "acntType", "");
                JDomUtils.addChild(list, "acntBankName", paymentInfos[i].getBankName()); // 银行借记账号银行
                JDomUtils.addChild(list, "acntCountry", paymentInfos[i].getAccCountry()); // 银行借记账号国家
                JDomUtils.addChild(list, "acntProvince", paymentInfos[i].getAccProvince()); // 银行借记账号开户省
                JDomUtils.addChild(list, "acntCity", paymentInfos[i].getAccCity()); // 银行借记账号开户市
                // The payer branch number is filled from the payment's area code.
                JDomUtils.addChild(list, "acntBankBranchNo", paymentInfos[i].getAreaCode());
                JDomUtils.addChild(list, "acntBankCnapsNo", "");
                JDomUtils.addChild(list, "currency", paymentInfos[i].getCurrency());
                // A new Date is made for each entry, so date and time reflect packing time.
                // Entries in one batch can differ if the clock passes a second boundary.
                Date now = new Date();
                JDomUtils.addChild(list, "startDate", DateTimeUtils.format(now, "yyyyMMdd"));
                JDomUtils.addChild(list, "startTime", DateTimeUtils.format(now, "HHmmss"));
                String ysPaymentDetail = PaymentInfoSysFiled.get(paymentInfos[i], "ysPaymentDetail");
                // Invalid characters are cleaned by HSBL_DC_Utils.replaceInvalidChar before the
                // text is used as detailRemark and parsed for a serial number.
                ysPaymentDetail = HSBL_DC_Utils.replaceInvalidChar(ysPaymentDetail);
                JDomUtils.addChild(list, "detailRemark", ysPaymentDetail);
                // With isChooseEBG false and a non-empty detail, serialNo comes from the detail
                // text. Otherwise the existing bankDetailSeqId is sent unchanged.
                if (!BankBusinessConfig.isChooseEBG() && !StringUtils.isEmpty(ysPaymentDetail)) {
                    // Takes the first line, then the part before the first full-width comma, then
                    // drops everything from its last hyphen on. Example: "AB-77-3，rent" gives
                    // first part "AB-77-3" and serialNo "AB-77". A first part with no hyphen is
                    // used whole.
                    String[] parts = ysPaymentDetail.split("\\r?\\n")[0].split("，");
                    int dashIndex = parts[0].lastIndexOf("-");
                    String serialNo = dashIndex >= 0 ? parts[0].substring(0, dashIndex) : parts[0];//取首段最后一个"-"之前的部分
                    JDomUtils.addChild(list, "serialNo", serialNo);
                    // bankDetailSeqId is overwritten so it equals the serialNo actually sent. The
                    // query side compares against this value whenever no payOrderNo is used.
                    paymentInfos[i].setBankDetailSeqID(serialNo);
                } else {
                    JDomUtils.addChild(list, "serialNo", paymentInfos[i].getBankDetailSeqId());
                }
                JDomUtils.addChild(list, "txAmt", BigDecimalHelper.plain2(paymentInfos[i].getAmount()));
                // The boolean flags are written as the literal strings true or false.
                JDomUtils.addChild(list, "urgentFlag", paymentInfos[i].is2Urgent() == true ? "true" : "false");
                JDomUtils.addChild(list, "sameBankFlag", paymentInfos[i].is2SameBank() == true ? "true" : "false");
                JDomUtils.addChild(list, "sameCityFlag", paymentInfos[i].is2SameCity() == true ? "true" : "false");
                // payType is individual when is2Individual is true, and company otherwise.
                JDomUtils.addChild(list, "payType", true == paymentInfos[i].is2Individual() ? "individual" : "company");
                JDomUtils.addChild(list, "email", paymentInfos[i].getEmails());
                JDomUtils.addChild(list, "oppAcntNo", paymentInfos[i].getIncomeAccNo());
                JDomUtils.addChild(list, "oppAcntName", paymentInfos[i].getIncomeAccName());
                JDomUtils.addChild(list, "oppAcntNameEN", "");
                JDomUtils.addChild(list, "oppBankName", paymentInfos[i].getIncomeBankName());
                JDomUtils.addChild(list, "oppAcntCountry", paymentInfos[i].getIncomeCountry());
                JDomUtils.addChild(list, "oppAcntProvince", paymentInfos[i].getIncomeProvince());
                JDomUtils.addChild(list, "oppAcntCity", paymentInfos[i].getIncomeCity());
                JDomUtils.addChild(list, "oppBankBranchNo", paymentInfos[i].getIncomeAreaCode());
                // The CNAPS field is filled from the payment's income SWIFT code.
                JDomUtils.addChild(list, "oppBankCnapsNo", paymentInfos[i].getIncomeSwiftCode());
                JDomUtils.addChild(list, "useCode", "");
                String explanation = paymentInfos[i].getExplanation();//付款用途描述
                // The purpose text gets the same character cleanup as the detail remark.
                JDomUtils.addChild(list, "explanation", HSBL_DC_Utils.replaceInvalidChar(explanation));

            }


            return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
        }
    }

}

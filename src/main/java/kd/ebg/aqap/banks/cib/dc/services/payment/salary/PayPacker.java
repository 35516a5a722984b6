/*
 * Builds the XML request that submits a salary batch to the bank. It starts from the common header
 * from CIB_DC_Packer, then adds one RPAYOFFINFO block and one RPAYOFF detail per payment. The
 * payer account, remark and batch id in that block are read only from the first PaymentInfo, so
 * the array must be non-empty and its entries must share those values.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.utils.DateHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // 组装头报文
        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv =  JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element reptrnrq = JDomUtils.addChild(msgsv, "RPAYOFFTRNRQ");
        // TRNUID carries the batch sequence id, and PayParser checks that the bank echoes this
        // same value back.
        JDomUtils.addChild(reptrnrq, "TRNUID", paymentInfos[0].getBankBatchSeqId());

        Element repayoffrq = JDomUtils.addChild(reptrnrq, "RPAYOFFRQ");
        Element rpayoffinfo = JDomUtils.addChild(repayoffrq, "RPAYOFFINFO");

        Element acctfrom = JDomUtils.addChild(rpayoffinfo, "ACCTFROM");

        JDomUtils.addChild(acctfrom, "ACCTID", paymentInfos[0].getAccNo());
        JDomUtils.addChild(acctfrom, "NAME", paymentInfos[0].getAccName());
        JDomUtils.addChild(acctfrom, "BANKDESC", paymentInfos[0].getBankName());
        JDomUtils.addChild(acctfrom, "CITY", paymentInfos[0].getAccCity());

        JDomUtils.addChild(rpayoffinfo, "TITLE", ResManager.loadKDString("代发工资", "PayPacker_1", "ebg-aqap-banks-cib-dc", new Object[0]));
        JDomUtils.addChild(rpayoffinfo, "DESCRIPTION", "006");
        // The count is the array length, so it equals the number of RPAYOFF details added in the
        // loop below.
        JDomUtils.addChild(rpayoffinfo, "TOTALCOUNT", paymentInfos.length + "");
        // The total is the exact BigDecimal sum of every payment amount, sent as its plain string
        // form.
        JDomUtils.addChild(rpayoffinfo, "TOTALAMOUNT", getTotalAmount(paymentInfos));
        // The batch id must be at least seven characters long, or substring throws
        // StringIndexOutOfBoundsException; only its first seven characters go into CHEQUENUM.
        JDomUtils.addChild(rpayoffinfo, "CHEQUENUM", paymentInfos[0].getBankBatchSeqId().substring(0, 7));

        // The due date is always the current local date, formatted as yyyy-MM-dd.
        JDomUtils.addChild(rpayoffinfo, "DTDUE", DateHelper.formatDate(LocalDate.now(), "yyyy-MM-dd"));
        JDomUtils.addChild(rpayoffinfo, "REMARK", paymentInfos[0].getExplanation());

        Element rpayofflist = JDomUtils.addChild(rpayoffinfo, "RPAYOFFLIST");
        for (PaymentInfo payInfo : paymentInfos) {
            Element rpayoff = JDomUtils.addChild(rpayofflist, "RPAYOFF");

            // INDX is the detail sequence id; both parsers key the bank's per-detail statuses on
            // this value to match them back to payments.
            JDomUtils.addChild(rpayoff, "INDX", payInfo.getBankDetailSeqId());
            JDomUtils.addChild(rpayoff, "ACCTNAME", payInfo.getIncomeAccName());
            JDomUtils.addChild(rpayoff, "ACCTID", payInfo.getIncomeAccNo());
            JDomUtils.addChild(rpayoff, "TRNAMT", payInfo.getAmount().toString());
        }
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    private String getTotalAmount(PaymentInfo[] paymentInfos) {
        // Starting from 0.00 keeps at least two decimals, so amounts 100 and 50.5 sum to 150.50.
        // Every amount must be non-null, or add throws.
        BigDecimal bigDecimal = new BigDecimal("0.00");

        for(PaymentInfo info: paymentInfos){
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        return bigDecimal.toString();
    }

}

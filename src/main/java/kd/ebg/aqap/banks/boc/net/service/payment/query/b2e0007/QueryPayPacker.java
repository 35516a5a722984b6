/*
 * Builds the b2e0007 payment-status query XML: a head holding a login token and the context's bank
 * ids, then one request element per payment. The login session is borrowed only while the token is
 * read and is released in finally.
 */
package kd.ebg.aqap.banks.boc.net.service.payment.query.b2e0007;

import java.util.List;

import kd.ebg.aqap.banks.boc.net.service.BocNetUtils;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {
    
    /**
     * List overload copies the payments into an array and delegates, so both forms produce
     * identical XML.
     */
    public static String packQueryPay(List<PaymentInfo> paymentInfos) {
        return packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
    }
    public static String packQueryPay(PaymentInfo[] paymentInfos) {
        // Release failures are ignored so they cannot mask the packed string or an earlier
        // exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try{
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0007");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0007-rq");

            for (int i = 0, size = paymentInfos.length; i < size; i++) {
                PaymentInfo info = paymentInfos[i];
                Element rq = JDomUtils.addChild(trn, "b2e0007-rq");

                // Each payment is identified by its insid, which the parser in this package maps
                // back to a sequence id with getSeqIdFromInsid.
                JDomUtils.addChild(rq, "insid", BocNetUtils.getInsid(info));
                JDomUtils.addChild(rq, "obssid", "");

            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }finally {
            try {
                la.unavailableRelease();
            }catch (Exception ignore) {
            }
        }

    }
    
}

/*
 * Reads the bank's reply to a salary batch status query and updates the state of every payment in
 * the batch. parserSalaryResponse only extracts the transaction code and message, with no TRNUID
 * comparison. A non-zero code marks every payment UNKNOWN, and a batch-level FAIL marks every
 * payment FAIL. Otherwise, per-detail statuses keyed by INDX go to SalaryCodeUtils. When no
 * details come back, the batch code chooses between SUBMITED, FAIL and UNKNOWN.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = parserSalaryResponse(paymentInfos, root);

        // Any code other than "0", including a missing one, marks every payment UNKNOWN with an
        // empty message and the bank's code and message.
        if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) { // 远程失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return;
        }

        Element secMsg = JDomUtils.getChildElement(root, "SECURITIES_MSGSRSV1");
        Element rpayoffInQ = JDomUtils.getChildElementNotNull(secMsg, "RPAYOFFINQTRNRS");
        Element rpayoffrs = JDomUtils.getChildElement(rpayoffInQ, "RPAYOFFRS");

        Element rpayoffinfo = JDomUtils.getChildElement(rpayoffrs, "RPAYOFFINFO");

        Element acctfrom = JDomUtils.getChildElement(rpayoffinfo, "ACCTFROM");
        JDomUtils.getChildText(acctfrom, "ACCTID");

        Element rpayoffList = JDomUtils.getChildElement(rpayoffinfo,"RPAYOFFLIST");

        Element offerFacts = JDomUtils.getChildElement(rpayoffrs, "XFERPRCSTS");
        String factsCode = null;
        if(null != offerFacts){
            factsCode = JDomUtils.getChildText(offerFacts, "XFERPRCCODE");
        }
        // A batch-level FAIL, matched ignoring case, fails every payment before any detail is
        // read, so it overrides the detail statuses. The message comes from XFERPRCSTS, while the
        // code recorded is the outer transaction code.
        if(null != factsCode && factsCode.equalsIgnoreCase("FAIL")){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", bankResponse.getResponseCode(), JDomUtils.getChildText(offerFacts, "MESSAGE"));
            return ;
        }

        // A missing list and an empty list both take the batch-level branch below.
        List<Element> rpayoffs = null != rpayoffList ? rpayoffList.getChildren("RPAYOFF") : null;
        if (null != rpayoffs && rpayoffs.size() != 0) {
            // The map is sized for 16 entries whatever the detail count and grows beyond that as
            // entries are added. If two details share an INDX, the last one's status is kept.
            Map<String, BankResponse> bankReturnStatusMap = Maps.newHashMapWithExpectedSize(16);
            for (Element rpInfo : rpayoffs) {
                String detialSequence = JDomUtils.getChildText(rpInfo, "INDX");
                String status = JDomUtils.getChildText(rpInfo, "STATUS");
                String errorMsg = JDomUtils.getChildText(rpInfo, "ERRMSG");
                BankResponse bankResp = new BankResponse();
                bankResp.setResponseCode(status);
                bankResp.setResponseMessage(errorMsg);
                bankReturnStatusMap.put(detialSequence, bankResp);
            }
            SalaryCodeUtils.setPaymentInfoStatus(bankReturnStatusMap, paymentInfos);
        } else {
            // 没有回明细，按处理状态设置交易状态
            Element XFERPRCSTS = rpayoffrs.getChild("XFERPRCSTS");
            if(null != XFERPRCSTS){
                String XFERPRCCODE = XFERPRCSTS.getChildText("XFERPRCCODE");
                String MESSAGE = XFERPRCSTS.getChildText("MESSAGE");
                // WAIT_FOR_AUDIT gives SUBMITED, FAIL gives FAIL, and any other or missing code
                // gives UNKNOWN, each carrying the bank's code and message.
                if("WAIT_FOR_AUDIT".equals(XFERPRCCODE)){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_1", "ebg-aqap-banks-cib-dc",new Object[0]), XFERPRCCODE, MESSAGE);
                }else if("FAIL".equals(XFERPRCCODE)){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_2", "ebg-aqap-banks-cib-dc",new Object[0]), XFERPRCCODE, MESSAGE);
                }else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayParser_3", "ebg-aqap-banks-cib-dc",new Object[0]), XFERPRCCODE, MESSAGE);
                }
            }else {
                // Without XFERPRCSTS, payments are set UNKNOWN with the outer transaction code and
                // message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayParser_3", "ebg-aqap-banks-cib-dc",new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            }
        }
    }

    private BankResponse parserSalaryResponse(PaymentInfo[] paymentInfos, Element root) throws EBServiceException {

        Element secmsg = root.getChild("SECURITIES_MSGSRSV1");

        Element rpayoffInQ = JDomUtils.getChildElement(secmsg,"RPAYOFFINQTRNRS");
        BankResponse bankResponse = new BankResponse();
        // The code and message come from the STATUS block directly under RPAYOFFINQTRNRS; parsePay
        // treats any value other than "0" as a remote failure.
        Element status = JDomUtils.getChildElement(rpayoffInQ,"STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        bankResponse.setResponseCode(code);
        bankResponse.setResponseMessage(message);
        return bankResponse;
    }


}

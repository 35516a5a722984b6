/*
 * Reads a bank's XML reply to a payment status query and writes a state onto each matching
 * PaymentInfo. A header code other than BIZ_SUCCESS marks the whole batch unknown and stops.
 * Otherwise each list record is matched to a payment by serial number through chooseQuery, and its
 * txStatus is mapped to success, fail, submitted or unknown. A final pass over all payments turns
 * any still-submitted payment whose submit time is past the configured limit into unknown,
 * including payments the reply did not mention.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * Fills in paymentInfos in place and returns nothing; the caller reads the results from the
     * same array.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr)throws EBServiceException{
        //方法含义：查询paymentInfos的支付状态
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        //解析出响应头
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // A BIZ_FAIL header gives no per-payment result, so every payment in the batch becomes
        // UNKNOWN with the bank's code and message.
        if("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            //异常处理，设置支付状态为未知
            return;
        }
        // Any other code that is not BIZ_SUCCESS is handled the same way, so only a successful
        // header reaches the body.
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            //异常处理，设置支付状态为未知
            return;
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        //报文体
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        // Each list child is the result for one payment in the batch.
        List lists = rspPara.getChildren("list");
        // A successful header with no list records still leaves every payment UNKNOWN, with a
        // localized note that the list was empty.
        if(null==lists||lists.size()==0){
            //返回报文为空不接受
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("返回报文list为空.", "QueryPayParser_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        for(int i =0;i<lists.size();i++){
            Element list = (Element)lists.get(i);
            String serialNo = JDomUtils.getChildTextTrim(list, "serialNo");
            String txStatus = JDomUtils.getChildTextTrim(list, "txStatus");
            // The message comes from the nested status element and is stored with whatever state
            // is chosen below.
            Element status = JDomUtils.getChildElement(list,"status");
            String returnMsg = JDomUtils.getChildTextTrim(status, "msg");
            // A null match happens when the serial number fits no payment in the batch; that
            // record is logged and skipped, and no state changes.
            PaymentInfo info = chooseQuery(paymentInfos,serialNo);
            if (null == info) {
                logger.error("未匹配到流水号" + serialNo + "的付款记录");
            }else if("BCC_PAY_SUCCESS".equalsIgnoreCase(txStatus)){
                //付款成功
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", txStatus, returnMsg);
            }else if("BCC_PAY_ID_NOT_EXIST".equalsIgnoreCase(txStatus)){
                //BCC_PAY_ID_NOT_EXIST
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", txStatus, returnMsg);
            } else if("BCC_PAY_FAIL".equalsIgnoreCase(txStatus)){
                //付款失败
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", txStatus, returnMsg);
            } else if("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)){
                //受理成功，未转账（超出同步时限则置为未知，需人工确认）
                if(BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))))){
                    // A payment accepted but not yet transferred stays SUBMITED until the
                    // configured limit, counted from its submit success time, is exceeded; after
                    // that it becomes UNKNOWN so a person can confirm it.
                    EBGBusinessUtils.setPaymentState(info,PaymentState.UNKNOWN, "", txStatus, returnMsg);
                }else{
                    EBGBusinessUtils.setPaymentState(info,PaymentState.SUBMITED, "", txStatus, returnMsg);
                }
            }else{
                //其他状态置为未知
                EBGBusinessUtils.setPaymentState(info,PaymentState.UNKNOWN, "", txStatus, returnMsg);
            }
        }
        //判断所有的paymentInfos中，任然没有付款成功，看是否超出了系统配置的最大查询时间
        for(PaymentInfo info : paymentInfos){
            // This pass runs after all records are applied, so it also catches SUBMITED payments
            // the reply did not list. It sets status and message directly rather than through
            // setPaymentState.
            if (PaymentState.SUBMITED.getId() == info.getStatus()) {
                //长时间仍为已提交，未判定成功或失败
                boolean flag = BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))));
                if (flag) {
                    logger.info("付款状态同步超时，设置付款状态未交易未确认");
                    info.setStatus(PaymentState.UNKNOWN.getId());
                    info.setStatusMsg(ResManager.loadKDString("付款状态同步超出限定时间", "QueryPayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]));
                }
            }
        }
    }
    /**
     * Scans the array in order and returns the first payment whose key equals seqId. The key is
     * the bank detail sequence id when the EBG choice is configured or the payment has no
     * payOrderNo; otherwise it is payOrderNo. For example, with the option off and payOrderNo
     * "P1", the payment matches only seqId "P1".
     */
    public PaymentInfo chooseQuery(PaymentInfo[] infos,String seqId){
        //根据流水号匹配付款记录
        for(int i =0;i<infos.length;i++){
            String payOrderNo = PaymentInfoSysFiled.get(infos[i], "payOrderNo");
            if((BankBusinessConfig.isChooseEBG()||StringUtils.isEmpty(payOrderNo))){
                if(infos[i].getBankDetailSeqId().equals(seqId)){
                    return infos[i];
                }
            }else{
                if(payOrderNo.equals(seqId)){
                    return infos[i];
                }
            }
        }
        // A warning is logged before the null return, so an unmatched serial number is recorded
        // both here and by the caller.
        String errorMsg = String.format(ResManager.loadKDString("请注意，也许返回了意外的付款指令流水号:%s", "QueryPayParser_9", "ebg-aqap-banks-hsbl-dc", new Object[0]), seqId);
        EBGLogger.getInstance().warn(errorMsg);
        return null;
    }
}

/*
 * Applies UOBSG payment acknowledgement XML files (CstmrPmtStsRpt reports) to the payments stored
 * for a batch. The file name selects the path. PA names ending _1.xml, A1.xml or R1.xml go to
 * processFileLevelACK, which sets one state on every payment of the batch from the group status.
 * Names ending O1001.xml go to processTransactionLevelACK, which matches each transaction status
 * to a payment by its end-to-end ID. In both paths the batch is the report's OrgnlMsgId, and the
 * payments loaded for it are returned to the caller.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.handler;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractACKHandler;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.lang.StringUtils;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 付款回执文件解析
 */
public class UOBSG_DC_PAY_ACK_XML_Handler extends AbstractACKHandler {


    private EBGLogger logger = EBGLogger.getInstance().getLogger(UOBSG_DC_PAY_ACK_XML_Handler.class);

    public void initContext(EBContext context) {
        this.context = context;
    }

    public boolean isNeedToProcessFile(String filename) {
        return (isStatus123(filename)) || (isStatus4(filename));
    }

    public boolean isStatus123(String filename) {
        // None of the three suffixes can match a name ending O1001.xml, because that name has 0
        // before the final 1, so the two groups of names never overlap.
        String regStatus1 = "^(PA).*(_1.xml)$";
        String regStatus2 = "^(PA).*(A1.xml)$";
        String regStatus3 = "^(PA).*(R1.xml)$";
        String[] regs = {regStatus1, regStatus2, regStatus3};
        for (String reg : regs) {
            if (filename.matches(reg))
                return true;
        }
        return false;
    }

    public boolean isStatus4(String filename) {
        return filename.matches("^(PA).*(O1001.xml)$");
    }

    // 业务处理
    @Override
    protected List<PaymentInfo> processFile(File file) {
        List<PaymentInfo> list = Lists.newArrayList();
        try {
            // Any exception, including an unknown group status, is logged, and the empty list is
            // returned, so no payments are handed back.
            if (isStatus123(file.getName()))
                list = processFileLevelACK(file);
            else if (isStatus4(file.getName()))
                list = processTransactionLevelACK(file);
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("处理付款应答报告[%1$s]出错:%2$s","CITI_DC_PAY_ACK_XML_Handler_3","ebg-aqap-banks-citi-dc",new Object[0]), new Object[] {file.getName(), e});
        }
        return list;
    }


    // 解析1 2 3 ack
    public List<PaymentInfo> processFileLevelACK(File file) throws Exception {
        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        Element cstrpt = JDom11Utils.getUnNullChildElement(root, "CstmrPmtStsRpt", ns);
        Element orgnlgst = JDom11Utils.getUnNullChildElement(cstrpt, "OrgnlGrpInfAndSts", ns);
        String batchId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", ns); //原始消息编号 == 批次号

        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
        logger.info(ResManager.loadKDString("根据批次号查询到%1$s笔记录","CITI_DC_PAY_ACK_XML_Handler_4","ebg-aqap-banks-citi-dc",new Object[0]), Integer.valueOf(payInfoList.size()));

        // txMsg defaults to the group status and is replaced by AddtlInf when a StsRsnInf element
        // exists.
        String GrpSts = orgnlgst.getChildText("GrpSts", ns); //组状态 1 2 3
        Element StsRsnInf = orgnlgst.getChild("StsRsnInf", ns); //状态原因信息
        String txMsg = GrpSts;
        if (StsRsnInf != null) {
            txMsg = StsRsnInf.getChildText("AddtlInf", ns);
        }
        logger.info(ResManager.loadKDString("批次号:%1$s,GrpSts:%2$s,AddtlInf:%3$s","CITI_DC_PAY_ACK_XML_Handler_5","ebg-aqap-banks-citi-dc",new Object[0]), new Object[] {batchId, GrpSts, txMsg});

        //AcceptedTransaction
        if(GrpSts.startsWith("AC") && GrpSts.length() == 4){
            EBGBusinessUtils.setPaymentState(payInfoList, PaymentState.SUBMITED, "", GrpSts, "");
        }else if ("RJCT".equalsIgnoreCase(GrpSts)) {
            EBGBusinessUtils.setPaymentState(payInfoList, PaymentState.FAIL, "", GrpSts, txMsg);
        }
        else if ("RCVD".equalsIgnoreCase(GrpSts)) {   //接收 Status1 stop
            EBGBusinessUtils.setPaymentState(payInfoList, PaymentState.SUBMITED, "", GrpSts, "File received");
        }
        else if ("PART".equalsIgnoreCase(GrpSts)) {   //部分接收 Status2 stop
            EBGBusinessUtils.setPaymentState(payInfoList, PaymentState.UNKNOWN, "", GrpSts, "Partially Accepted");
        }
        else {
            // Any other status throws, and processFile catches it, so no payment state is set.
            throw EBExceiptionUtil.serviceException("Unknown GroupStatus,please contact bank for assistance");
        }

        return payInfoList;
    }


    protected List<PaymentInfo> processTransactionLevelACK(File file) throws Exception {
        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        Element cstrpt = JDom11Utils.getUnNullChildElement(root, "CstmrPmtStsRpt", ns);
        Element orgnlgst = JDom11Utils.getUnNullChildElement(cstrpt, "OrgnlGrpInfAndSts", ns);
        String batchId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", ns); //原始消息编号 == 批次号

        // Collects every TxInfAndSts under every OrgnlPmtInfAndSts into a map keyed by
        // OrgnlEndToEndId; when an ID repeats, the last entry wins.
        List<Element> pmtList = cstrpt.getChildren("OrgnlPmtInfAndSts", ns);

        Map<String, PaymentInfo> map = new HashMap<>(16);
        for (Element ele : pmtList) {
            for (Element TxInfAndSts : ele.getChildren("TxInfAndSts", ns)) {
                String seqId = TxInfAndSts.getChildText("OrgnlEndToEndId", ns);

                String TxSts = TxInfAndSts.getChildText("TxSts", ns);
                Element StsRsnInf = TxInfAndSts.getChild("StsRsnInf", ns); //状态原因信息

                String txMsg = TxSts; //预设 有些没找到
                if (StsRsnInf != null) {
                    String inf = StsRsnInf.getChildText("AddtlInf", ns);
                    // An AddtlInf containing '/' loses its first character and then everything up
                    // to the next '/', so "/AB/Bad account" becomes "Bad account". Otherwise the
                    // status code stays as the message.
                    if (!StringUtils.isEmpty(inf) && inf.contains("/")) {
                        inf = inf.substring(1);
                        txMsg = inf.substring(inf.indexOf("/") + 1);

                        logger.info(ResManager.loadKDString("批次号:%1$s,TxSts:%2$s,AddtlInf:%3$s","CITI_DC_PAY_ACK_XML_Handler_6","ebg-aqap-banks-citi-dc",new Object[0]), new Object[] {batchId, TxSts, txMsg});
                    }
                }

                // This temporary PaymentInfo only carries the status and message to the matching
                // loop below.
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setBankStatus(TxSts);
                paymentInfo.setBankMsg(txMsg);
                map.put(seqId, paymentInfo);
            }
        }

        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
        logger.info("根据批次号查询到" + payInfoList.size() + "笔记录");

        //通过唯一标识，获取回执状态和错误信息
        for (PaymentInfo paymentInfo : payInfoList) {
            PaymentInfo info = map.get(paymentInfo.getBankDetailSeqID());
            if (info == null) {
                continue;
            }
            String status = info.getBankStatus();
            String txMsg = info.getBankMsg();
            // Only an exact RJCT fails the payment. Every other transaction status leaves it
            // SUBMITED with the bank's status and message.
            if ("RJCT".equals(status))
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败","UOBSG_DC_PAY_ACK_XML_Handler_0","ebg-aqap-banks-uobsg-dc",new Object[0]), status, txMsg);
            else
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","UOBSG_DC_PAY_ACK_XML_Handler_1","ebg-aqap-banks-uobsg-dc",new Object[0]), status, txMsg);
        }

        return payInfoList;
    }


}

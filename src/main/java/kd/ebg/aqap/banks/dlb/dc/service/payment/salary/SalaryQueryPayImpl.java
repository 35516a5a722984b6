/*
 * Queries the result of one salary batch and maps each returned record back onto its payment info.
 * pack sends the batch id taken from the first payment, along with the serial_no saved by
 * SalaryPayImpl.parse and the submit date. parse first checks the reply head and the record count.
 * It then reads the records either from a downloaded result file or from the inline serial_record
 * text. Each record is matched by batch no, account, name and amount, and its status code decides
 * the new payment state.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.salary;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyQryResultDownload;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 工资代发查询
 * 这里是指定一个批次，查询这个批次中所有的支付结果
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * Shared logger for the raw status fields of each record and for records that cannot be
     * matched.
     */
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        /*拼接head信息*/
        Element ap = DLB_DC_Packer.builedHead("416B200201", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element body = JDomUtils.addChild(ap, "body");
        JDomUtils.addChild(body, "batch_no", paymentInfos.get(0).getBankBatchSeqId());   // 同一批次，取第一条即可

        // Reads the serial_no that SalaryPayImpl.parse stored, so the payment reply must have been
        // parsed first.
        JDomUtils.addChild(body, "serial_no", PaymentInfoSysFiled.get(paymentInfos.get(0),  "serial_no"));
        //商务卡号
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("cmsCorpNo"));
        //交易批次日期，重要参数。
        JDomUtils.addChild(body, "tr_acdt", paymentInfos.get(0).getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(response.substring(12), encoding);
        Element head = root.getChild("head");
        //响应标志  0：成功 非0：失败
        String succ_flag = head.getChildTextTrim("succ_flag");
        //响应代码 0000：成功  其他失败
        String ret_code = head.getChildTextTrim("ret_code");
        //响应信息
        String ret_info = head.getChildTextTrim("ret_info");
        String mergeCode = succ_flag +"_"+ ret_code;
        // Any reply other than "0_0000" leaves every payment UNKNOWN and skips reading the body.
        if (!"0_0000".equalsIgnoreCase(mergeCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", mergeCode, ret_info);
            return new EBBankPayResponse(paymentInfos);
        }
        /*交易信息结果文件返回标识  1：交易结果文件  0：serial_record 中交易信息笔数结果   file_flag为"1"，则从结果文件读取，此时"record_num"为文件记录数量*/
        String file_flag = head.getChildTextTrim("file_flag");
        logger.info("返回file_flag:为"+file_flag);
        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A count of "0" marks every payment UNKNOWN with a message, since no record exists to
        // decide any state.
        if ("0".equals(record_num)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知,银行返回的记录数为0，无法确定交易状态",
                            "SalaryQueryPayImpl_1", "ebg-aqap-banks-dlb-dc"), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        String data;
        // A file_flag of "1" means the records are in a result file whose name is given in the
        // body, and record_num then counts that file's records. Any other value reads them from
        // serial_record.
        if ("1".equalsIgnoreCase(file_flag)) {
            ProxyQryResultDownload proxyDownload = new ProxyQryResultDownload();
            String file_name = body.getChildTextTrim("file_name");
            data = proxyDownload.doBiz(file_name);
        } else {
            data = body.getChildTextTrim("serial_record");
        }

        // All records are split into one flat array by "|". record_num and field_num must be
        // numeric, or parseInt throws.
        String[] content = StringUtils.split(data, "|");
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);

        // i starts at 1, which skips the header row. Fields are read at fixed offsets from
        // fieldNum*i. For example, with field_num 6 and i = 1, STAT is content[15], BATCH_NO
        // content[17] and CARD_NO content[7].
        for (int i = 1; i <= recordNum; i++) {
            // 先跳过标题
            // 状态*
            String STAT = content[fieldNum * i + 9];
            // 请求流水号*
            String BATCH_NO = content[fieldNum * i + 11];
            // 	收款方账号
            String CARD_NO = content[fieldNum * i + 1];
            //收款方账号户名
            String ACNAME = content[fieldNum * i + 3];
            // 金额
            String AMT = content[fieldNum * i + 5];
            // 交易信息
            String ERR_MSG = content[fieldNum * i + 10];
            logger.info("STAT:" + STAT + ",BATCH_NO:" + BATCH_NO + ",CARD_NO:"
                    + CARD_NO + ",ACNAME:" + ACNAME + ",AMT:" + AMT + ",ERR_MSG:" + ERR_MSG);
            // A record that matches no payment is only logged, and that payment keeps the state it
            // had before.
            PaymentInfo payInfo = DLBUtils.findPaymentInfo(paymentInfos, BATCH_NO, CARD_NO, ACNAME, AMT);
            if (payInfo == null) {
                logger.info("未匹配到付款信息！");
                continue;
            }
            //   交易状态   * 正向流程
            //1	0		    预提交-新交易，没有进行检查
            //2	1		    待提交-交易已检查，但是没有获得批准审核（待集中行复核）
            //3	2	        未处理-交易已检查、获得批准和审核、但是没有发送到行内记账模块
            //4	3	        已提交-交易已经发送到行内记账模块处理，但是尚未收到返回结果
            //5	5	        部分成功-指批量代发中部分交易成功，等待申请人重新提交代发失败的数据
            //6	9	        成功-记账之后，行内记账模块确认并返回的成功标志

            //   逆向流程
            //2	3	        冲正
            //3	4	        待重发冲正报文
            //4	8	        已发送行内冲正

            //   交易状态   * 异常流程
            //1	6	        失败
            //2	7	        行内冲正-冲正成功
            //3	a	        行内冲正-记账模块返回失败
            //4	b	        冲正处理-网络超时
            //5	c	        行内冲正-已检查，银行核销撤销信息
            //6	d	        已作废

            if ("6".equals(STAT) ) {
                // Each handled status ends with continue, so only codes other than 6, 9 and 3 fall
                // through to UNKNOWN.
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL, "", STAT, ERR_MSG);
                continue;
            }
            if ("9".equals(STAT) ) {
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS, "", STAT, ResManager.loadKDString("交易成功",
                        "SalaryQueryPayImpl_2", "ebg-aqap-banks-dlb-dc"));
                continue;
            }
            // Status 3 is still in progress at the bank, so the payment stays SUBMITED rather than
            // being marked final.
            if ("3".equals(STAT)) {
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED, "", STAT, ERR_MSG);
                continue;
            }
            // Every other code, including partial success and reversal states, maps to UNKNOWN,
            // with the raw code kept as the bank status.
            EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN, "", STAT, ERR_MSG);

        }
        // The whole list is returned, including payments that no record updated.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "416B200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("工资代发查询", "SalaryQueryPayImpl_0", "ebg-aqap-banks-dlb-dc");
    }
}

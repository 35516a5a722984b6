/*
 * Queries the bank for the outcome of one salary payroll batch and writes each payment's state
 * from the answer. pack builds an XML query from the first payment of the batch, and TCommon
 * frames it for sending. parse strips the frame, checks the header code with ParserUtil, and reads
 * the records, either inline or from a file the bank names. Each record is matched back to a
 * payment by batch number, account, name and amount before its status code is mapped to a
 * PaymentState. Payments that no record matches keep the state they already had.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.salary;

import static kd.ebg.egf.common.utils.LocalDateUtil.formatDate;
import static kd.ebg.egf.common.utils.xml.JDomUtils.addChild;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.JshbDcMetaDataImpl;
import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.ParserUtil;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 查询批量代发工资结果：按批次返回每笔的状态，记录以"|"分隔（标题行在前），多时通过文件返回
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public int getBatchSize() {
        // Batch size this query implementation reports to its base class.
        return 1000;
    }

    @Override
    public String getDeveloper() {
        return "ZhaoLei";
    }

    @Override
    public String getBizCode() {
        // Same transaction code that pack writes into the message head.
        return "200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询批量代发工资结果", "SalaryQueryPayImpl_0", "ebg-aqap-banks-jshb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first payment is read, so its batch number, serial number and submit date stand
        // for the whole batch. An empty payment list fails here with an index error.
        PaymentInfo first = bankPayRequest.getPaymentInfos().get(0);
        // The head gets a freshly generated sequence as req_no. The caller appends the body below.
        Element root = Packer.buildHead(Sequence.gen18Sequence(), "200201");
        Element body = addChild(root, "body");
        addChild(body, "batch_no", first.getBankBatchSeqId());
        // serial_no is read from the payment's system fields under that key, not from a regular
        // PaymentInfo property.
        addChild(body, "serial_no", PaymentInfoSysFiled.get(first, "serial_no"));
        addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue(JshbDcMetaDataImpl.CORP_NO));
        // When the testEnvTime bank parameter is set, it replaces the transaction date. Otherwise
        // the date of the payment's submit success time is sent as yyyyMMdd, and that time must
        // then be non-null.
        String testDate = RequestContextUtils.getParameter().getBankParameter("testEnvTime");
        addChild(body, "tr_acdt", StringUtils.isNotEmpty(testDate) ? testDate : formatDate(first.getSubmitSuccessTime().toLocalDate(), "yyyyMMdd"));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        // The XML is sent without a declaration, wrapped in the 10-digit length frame.
        return TCommon.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // parseRecvMsg drops the 12-character frame and rejects short replies before the XML is
        // parsed.
        Element root = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), RequestContextUtils.getCharset());
        BankResponse headRsp = ParserUtil.parseResponeCode(root);
        // Any header code other than 0_0000 marks every payment in the request UNKNOWN with the
        // bank's code and message, and no records are read.
        if (!"0_0000".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "QueryPayParser_0", "ebg-aqap-banks-jshb-dc", new Object[0]),
                    headRsp.getResponseCode(), headRsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // A file_flag of 1 in the response head means the records are fetched by file name through
        // the front proxy. Any other value means they come inline in serial_record.
        String fileFlag = root.getChild("head").getChildTextTrim("file_flag");
        Element body = root.getChild("body");
        // Integer.parseInt throws if record_num or field_num is missing or not numeric.
        int recordNum = Integer.parseInt(body.getChildTextTrim("record_num"));
        int fieldNum = Integer.parseInt(body.getChildTextTrim("field_num"));
        String records = "1".equals(fileFlag) ? ParserUtil.getDetailRspRecords(body.getChildTextTrim("file_name"))
                : body.getChildTextTrim("serial_record");
        String[] splits = StringUtils.split(records, "|");
        //字段：序号|账号|币种|户名|卡标志|金额|附言|||状态|信息|批次号，第一条为标题
        for (int i = 1; i <= recordNum; i++) {
            String acno = splits[fieldNum * i + 1];
            String acname = splits[fieldNum * i + 3];
            String amt = splits[fieldNum * i + 5];
            String stat = splits[fieldNum * i + 9];
            String msg = splits[fieldNum * i + 10];
            String batchNo = splits[fieldNum * i + 11];
            PaymentInfo info = findPaymentInfo(paymentInfos, batchNo, acno, acname, amt);
            // A record matching no payment is only logged. The loop goes on with the next record.
            if (info == null) {
                logger.info("未匹配到付款信息：" + batchNo + "," + acno + "," + acname + "," + amt);
                continue;
            }
            // Status 9 maps to SUCCESS, 6 to FAIL and 3 to SUBMITED. Any other code becomes
            // UNKNOWN, and the bank's status and message are stored in every case.
            if ("9".equals(stat)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayParser_1", "ebg-aqap-banks-jshb-dc", new Object[0]), stat, msg);
            } else if ("6".equals(stat)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayParser_2", "ebg-aqap-banks-jshb-dc", new Object[0]), stat, msg);
            } else if ("3".equals(stat)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "QueryPayParser_4", "ebg-aqap-banks-jshb-dc", new Object[0]), stat, msg);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "QueryPayParser_3", "ebg-aqap-banks-jshb-dc", new Object[0]), stat, msg);
            }
        }
        // Returns the whole request list, including payments no record touched.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Returns the first payment whose batch number, account number and account name equal the
     * record's and whose amount is numerically equal. compareTo ignores scale, so "100.0" matches
     * 100.00. A non-numeric amount makes new BigDecimal throw. Two payments identical in all four
     * fields both resolve to the first one.
     */
    private static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String batchNo, String acno, String acname, String amt) {
        for (PaymentInfo info : paymentInfos) {
            if (info.getBankBatchSeqId().equals(batchNo) && info.getIncomeAccNo().equals(acno) && info.getIncomeAccName().equals(acname)
                    && info.getAmount().compareTo(new BigDecimal(amt)) == 0) {
                return info;
            }
        }
        return null;
    }
}

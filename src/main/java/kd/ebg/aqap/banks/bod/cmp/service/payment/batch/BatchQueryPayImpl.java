/*
 * Queries the per-payment results of a batch through business code 200202. pack names the batch by
 * the first payment's package ID and adds the serial_no system field, the CORP_NO bank parameter
 * and a trade date. parse rejects any head code other than 0 with an exception. It then reads the
 * record rows either from the serial_record element or from a downloaded file, as file_flag
 * directs. The rows are pipe-delimited, and each one is matched to the request payment at the same
 * position to set SUCCESS, FAIL, SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.bod.cmp.service.payment.batch;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.banks.bod.cmp.utils.FileDownloadImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private final static EBGLogger log = EBGLogger.getInstance().getLogger(BatchQueryPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 500;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "200202";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账结果明细查询","BatchQueryPayImpl_0","ebg-aqap-banks-bod-cmp",new Object[0]);
    }


    @Override
    public String recv(InputStream inputStream) {
        String response = BOD_CMPUtils.parseRecvMsg(super.recv(inputStream));
        return response;
    }

    /**
     * Unlike the pay request, the head carries the request sequence ID, while the body names the
     * batch by the first payment's package ID.
     */
    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        //填写报文头信息
        Element root = Packer.createHead("200202", request.getHeader().getRequestSeqID());

        //填写报文体信息
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "batch_no", paymentInfos[0].getPackageId());
        // serial_no is read as a system field stored on the first payment; it is not taken from
        // the request itself.
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        JDomUtils.addChild(body, "serial_no", serial_no);
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("CORP_NO"));//企业编号
        String bankParameterValue = RequestContextUtils.getBankParameterValue("testServerDate");
        // A non-empty testServerDate bank parameter is sent as the trade date unchanged; otherwise
        // the first payment's submit-success time is formatted as yyyyMMdd.
        JDomUtils.addChild(body, "tr_acdt", StringUtils.isEmpty(bankParameterValue) ? paymentInfos[0].getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")) : bankParameterValue);  //交易日期，未配置测试日期时取提交成功日期

        String encoding = RequestContextUtils.getCharset();
        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return Packer.buildCommonMsg(xmlMessage);
    }


    /**
     * Failure of the query itself is raised as an exception and leaves the payment states
     * untouched; only a code-0 reply with records changes them.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        //获取原始交易信息
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parserHead(root);
        //交易未确认
        if ("8".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("交易未确认，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                            "BatchQueryPayImpl_10","ebg-aqap-banks-bod-cmp",new Object[0]),
                            rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("交易失败，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                            "BatchQueryPayImpl_11","ebg-aqap-banks-bod-cmp",new Object[0]),
                            rsp.getResponseCode(), rsp.getResponseMessage()));
        }

        //交易成功
        Element head = root.getChild("head");
        // file_flag is read from head while the record counts come from body; 1 means download the
        // file named in the body and 0 means the rows are inline.
        String file_flag = head.getChildTextTrim("file_flag");

        log.info("返回file_flag:为"+file_flag);

        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");

        // A successful reply with no records cannot settle any payment, so it is raised as an
        // exception instead of leaving states unchanged.
        if("0".equals(record_num)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("交易结果未知，银行返回的交易记录数为0，无法确定交易状态","BatchQueryPayImpl_4","ebg-aqap-banks-bod-cmp",new Object[0]));
        }

        String data;
        if("1".equals(file_flag)) {   //结果查询通过文件获取
            String file_name = body.getChildTextTrim("file_name");
            FileDownloadImpl fileDownload = new FileDownloadImpl(file_name);
            data = fileDownload.process();   //文件内容
        }else if("0".equals(file_flag)) {  //="0"表示查询结果正常返回   "1"表示结果查询通过文件获取
            data = body.getChildTextTrim("serial_record");

        }else {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("交易结果未知,银行返回file_flag字段不正确，无法获取付款数据.","BatchQueryPayImpl_5","ebg-aqap-banks-bod-cmp",new Object[0]));
        }

        // Both counts must be numeric, or Integer.parseInt throws NumberFormatException.
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);

        //data中字段被|分割获取每条交易结果反馈
        String[] splits = StringUtils.split(data,"|");
        for (int i = 1;i<=recordNum;i++){
            //状态  "6":"交易失败" "9":"交易成功" "3":"银行处理中"
            String STAT = splits[fieldNum*i+25];
            String 	BATCH_NO = splits[fieldNum*i+0];
            String	RCV_ACNO = splits[fieldNum*i+13];   //收款账户账号
            String  RCV_ACNAME = splits[fieldNum*i+15];   //收款账户名称
            String  AMT = splits[fieldNum*i+19];//明组金额
            String  ERR_MSG = splits[fieldNum*i+28];    //错误信息

            // Record i is compared only with payment i-1, so the bank rows must follow request
            // order and not exceed the request count. When findPaymentInfo returns null, that
            // record leaves its payment unchanged.
            PaymentInfo payInfo = Parser.findPaymentInfo(paymentInfos.get(i - 1),BATCH_NO,RCV_ACNO,RCV_ACNAME,AMT);
            if(payInfo != null) {
                // Status 6 gives FAIL, 9 gives SUCCESS, and 3 gives SUBMITED; any other code gives
                // UNKNOWN. The bank status code and error text are stored on the payment, except
                // on success, where the message is replaced by the success text.
                if("6".equals(STAT)) {   //交易失败
                    EBGBusinessUtils.setPaymentState(payInfo,PaymentState.FAIL,
                            ResManager.loadKDString("交易失败","BatchQueryPayImpl_6","ebg-aqap-banks-bod-cmp",new Object[0]),STAT,ERR_MSG);
                }else if("9".equals(STAT)) {   //"9":"交易成功"
                    EBGBusinessUtils.setPaymentState(payInfo,PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功","BatchQueryPayImpl_7","ebg-aqap-banks-bod-cmp",new Object[0]),STAT,
                            ResManager.loadKDString("交易成功","BatchQueryPayImpl_7","ebg-aqap-banks-bod-cmp",new Object[0]));
                }else if("3".equals(STAT)) {   //"3":"银行处理中"
                    EBGBusinessUtils.setPaymentState(payInfo,PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中","BatchQueryPayImpl_8","ebg-aqap-banks-bod-cmp",new Object[0]),STAT,ERR_MSG);
                }else {
                    EBGBusinessUtils.setPaymentState(payInfo,PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知","BatchQueryPayImpl_9","ebg-aqap-banks-bod-cmp",new Object[0]),STAT,ERR_MSG);
                }
            }
        }
        // The whole request list is returned, including payments that no record matched, which
        // keep their earlier state.
        return new EBBankPayResponse(paymentInfos);
    }

}

/*
 * Sends a salary batch through a file instead of inline detail. pack reuses PayPacker's ordinary
 * salary message and renames its transaction element to the asynchronous one. It then moves the
 * RPAYOFFLIST detail into a temporary XML file, uploads that file through FileUtil, and adds the
 * file's name and returned ID to RPAYOFFINFO. parse only records whether the bank accepted the
 * batch; per-item results come from SalaryQueryPayImpl, which is named as the default query class.
 * The upload happens inside pack, so the file goes out before the message that refers to it.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salarynew;

import java.io.File;
import java.nio.file.Files;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.PayPacker;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.cib.dc.utils.BankUtils;
import kd.ebg.aqap.banks.cib.dc.utils.FileUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 异步代发工资(ASYNPAYOFFTRNRQ)：工资发放报文的代发明细(RPAYOFFLIST)写成代发文件，经银行文件传输上传，
 * 请求中以文件名(FILENAME)和上传所得文件标识(FILEID)代替明细；受理后各笔结果由代发工资查询(RPAYOFFINQTRNRQ)获取
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(new PayPacker().packPay(paymentInfos), charset);
        // Only the element name changes; its children, including RPAYOFFRQ, stay as PayPacker
        // built them.
        Element trnrq = root.getChild("SECURITIES_MSGSRQV1").getChild("RPAYOFFTRNRQ").setName("ASYNPAYOFFTRNRQ");
        Element rpayoffinfo = trnrq.getChild("RPAYOFFRQ").getChild("RPAYOFFINFO");
        // detach removes the detail list from root, so the request serialized at the end carries
        // no RPAYOFFLIST, and the detached element is what gets written to the file.
        Element rpayofflist = rpayoffinfo.getChild("RPAYOFFLIST").detach();
        // The file is named after the first item's bank batch ID, so the items are taken to share
        // one batch and the array must not be empty. For example, batch ID B01 gives B01.xml,
        // which is also the FILENAME sent.
        File file = new File(BankUtils.getBankVersionConfigPath(), paymentInfos[0].getBankBatchSeqId() + ".xml");
        try {
            // The file body uses the same charset as the request message.
            Files.write(file.toPath(), JDomUtils.root2String(rpayofflist, charset).getBytes(charset));
            String fileId = FileUtil.getInstance().uploadFile(file);
            // The exception thrown here for an empty file ID is caught by the catch below and
            // re-thrown inside the general upload-failure exception.
            if (StringUtils.isEmpty(fileId)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发文件上传失败：银行未返回文件标识",
                        "SalaryPaymentImpl_1", "ebg-aqap-banks-cib-dc"));
            }
            JDomUtils.addChild(rpayoffinfo, "FILENAME", file.getName());
            JDomUtils.addChild(rpayoffinfo, "FILEID", fileId);
        } catch (Exception e) {
            logger.error("代发文件上传失败", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发文件上传失败", "SalaryPaymentImpl_2", "ebg-aqap-banks-cib-dc"), e);
        } finally {
            // The local file is deleted whether the write and upload succeeded or failed.
            file.delete();
        }
        return JDomUtils.root2String(root, charset);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        Element root = CIB_DC_Parser.parseString2Root(response);
        Element trnrs = JDomUtils.getChildElementNotNull(JDomUtils.getChildElementNotNull(root, "SECURITIES_MSGSRSV1"), "ASYNPAYOFFTRNRS");
        Element status = JDomUtils.getChildElementNotNull(trnrs, "STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        // Only CODE "0" marks every item SUBMITED. Any other code, or no code, gives UNKNOWN
        // rather than a failed state, and the bank's CODE and MESSAGE are kept on each item.
        if ("0".equals(code)) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfoAsArray(), PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_3", "ebg-aqap-banks-cib-dc"), code, message);
        } else {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfoAsArray(), PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "SalaryPaymentImpl_4", "ebg-aqap-banks-cib-dc"), code, message);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ASYNPAYOFFTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("异步代发工资", "SalaryPaymentImpl_0", "ebg-aqap-banks-cib-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}

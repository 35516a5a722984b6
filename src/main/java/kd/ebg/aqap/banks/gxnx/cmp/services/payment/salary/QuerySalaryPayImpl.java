/*
 * Queries the results of a salary batch of up to 1000 payments. pack prefixes the Packer output
 * with "CBE011|#", and parse checks the reply header the same way as the single-payment query.
 * From opResult it reads two names, one for a success file and one for a failure file. Each is
 * passed to GzipUtil.ungzipAndEncoder, and the bytes are decoded in the request charset. Each text
 * is read as comma-separated lines under a header row, with the bank detail sequence ID in the
 * first column. Rows in the success text mark payments SUCCESS and rows in the failure text mark
 * them FAIL; payments in neither text keep their state.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.banks.gxnx.dc.utils.GzipUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QuerySalaryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    /**
     * Records sequence IDs from the result files that match no payment in this request.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QuerySalaryPayImpl.class);

    @Override
    public int getBatchSize() {
        // Same size as SalaryPayImpl's batches.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String packQuerySalary = Packer.packQuerySalary(bankPayRequest);
        return "CBE011|#" + packQuerySalary;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // 应答报文包含应答头，分隔符“#”和应答体
        // 其中应答头包括“应答码|应答信息”
        int index = rspStr.indexOf("#"); // 分离应答头和应答体
        String[] split = rspStr.substring(0, index).split("\\|"); //获得应答头中应答码和应答信息
        String responseCode = split[0]; // 应答码
        if (!"0000".equalsIgnoreCase(responseCode)) { // 0000表示成功，其余为异常
            // Like the single-payment query, a header without a message text after "|" throws
            // ArrayIndexOutOfBoundsException here.
            String responseMsg = split[1];
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询付款异常，银行返回错误码:%1$s 错误信息:%2$s", "QuerySalaryPayImpl_0", "ebg-aqap-banks-gxnx-cmp", new Object[0]), responseCode, responseMsg));
        }
        String body = rspStr.substring(index + 1);  // 解析应答体
        body = Packer.decodeResponse(body);  // 解码应答体
        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());  // 将字符串生成root标签下元素
        Element opRep = root.getChild("opRep"); //获取opRep标签下元素
        Element opResult = opRep.getChild("opResult"); //获取opResult标签下元素
        // Only the texts of these two children are used. The file contents come from what
        // ungzipAndEncoder returns for each.
        String successFileName = JDomUtils.getChildText(opResult, "successFileName"); // 成功回单文件名
        String failFileName = JDomUtils.getChildText(opResult, "failFileName"); // 失败回单文件名

        // 解压文件内容
        byte[] successBytes = GzipUtil.ungzipAndEncoder(successFileName);
        // Starts empty, so a null byte array or an unsupported charset name leaves it empty and
        // the success loop below is skipped.
        String successContent = "";
        try {
            if (successBytes != null) {
                successContent = new String(successBytes, RequestContextUtils.getCharset()); // 成功
            }
        } catch (UnsupportedEncodingException e) {
        }
        byte[] failBytes = GzipUtil.ungzipAndEncoder(failFileName);
        // Same defaults as the success content: a null result or unsupported charset leaves it
        // empty and the failure loop is skipped.
        String failContent = "";
        try {
            if (failBytes != null) {
                failContent = new String(failBytes, RequestContextUtils.getCharset());
            }
        } catch (UnsupportedEncodingException e) {
        }

        if (StringUtils.isNotEmpty(successContent)) {
            // For "id,amt\nA001,100\nA002,50", row 0 is the header and rows 1 and 2 give IDs
            // "A001" and "A002".
            String[] content = successContent.split("\\n"); // 每行为一笔记录
            for (int i = 1; i < content.length; i++) { // 从1开始计数，跳过文件头
                // With limit -1, even an empty line yields one element, so result[0] always
                // exists.
                String[] result = content[i].split(",", -1);
                String bankDetailSeqId = result[0]; // 首列为银行明细流水号
                PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, bankDetailSeqId);

                // A line whose ID is not in this request only logs and moves on; it does not stop
                // the other lines.
                if (info == null) {
                    logger.info("找不到明细号：" + bankDetailSeqId);
                    continue;
                }
                // The bank code is empty because no per-row status column is read from the file.
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QuerySalaryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]), "",
                                                 ResManager.loadKDString("交易成功", "QuerySalaryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0])); // 将交易状态设置为成功
            }
        }
        // Runs after the success pass, so an ID listed in both files ends up FAIL.
        if (StringUtils.isNotEmpty(failContent)) {
            String[] fail = failContent.split("\\n");
            for (int i = 1; i < fail.length; i++) {
                String[] result = fail[i].split(",", -1);
                String bankDetailSeqId = result[0];
                PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, bankDetailSeqId);

                if (info == null) {
                    logger.info("找不到明细号：" + bankDetailSeqId);
                    continue;
                }
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QuerySalaryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]), "",
                                                 ResManager.loadKDString("交易失败", "QuerySalaryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
            }
        }

        // The list holds every payment in the request, including those neither file mentioned.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE011";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}

/*
 * Checks the status of a submitted batch and, once processing is complete, fetches and applies the
 * result file for each payment. pack sends 6W2104 with the account and the batch id that the
 * submission used as its request sequence. parse first lets QueryPayParser update the payments
 * from the 6W2104 reply. Only for a success return code with F_STATUS 1 does it make a second
 * round trip with 6W0111 for the FILE_A name. That reply then goes to parseQueryPay6W0111. The
 * extra call uses the same connection factory and the stream helpers from the base class.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 批量代发结果查询：6W2104查批次处理状态；处理完成(F_STATUS=1)时以6W0111把结果文件(FILE_A)取到前置机，
 * 再经金蝶代理服务读取文件，逐笔更新状态
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Matches the submission batch size, so one query covers a whole batch.
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO", request.getPaymentInfos().get(0).getAccNo());
        // REQUEST_SN1 carries the batch id that the submission sent as its request sequence.
        JDomUtils.addChild(txInfo, "REQUEST_SN1", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        QueryPayParser parser = new QueryPayParser();
        parser.parseQueryPay(request.getPaymentInfoAsArray(), responseStr);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        Element txInfo = root.getChild(CCB_DC_Constants.TX_INFO);
        // Any other F_STATUS (0 failed, 2 processing, 3 awaiting approval, per the constants map),
        // a missing TX_INFO or an error code leaves the first parse's result as the answer.
        if (CCB_DC_Constants.SUCCESS_CODE.equals(root.getChildTextTrim(CCB_DC_Constants.RETURN_CODE)) && txInfo != null
                && "1".equals(txInfo.getChildTextTrim("F_STATUS"))) {
            // FILE_A names the result file to fetch; fetchResultFile returns the raw 6W0111 reply,
            // which is passed on with the original 6W2104 reply.
            parser.parseQueryPay6W0111(request.getPaymentInfoAsArray(), fetchResultFile(txInfo.getChildTextTrim("FILE_A")), responseStr);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * 6W0111：让前置机从银行下载处理结果文件
     */
    private String fetchResultFile(String fileName) {
        Element header = CCB_DC_Packer.createTransactionHeader("6W0111", Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "FILE_NAME", fileName);
        String request = CCB_DC_Packer.packAll2XML(header, txInfo);
        // The connection comes from the same factory the framework uses for the main query.
        IConnection connection = getConnection(getConnectionFactory());
        openConnection(connection);
        // Sending and receiving share one connection; any failure on the way is wrapped in a
        // service exception that keeps the cause.
        try (OutputStream outputStream = getOutputStream(connection)) {
            send(outputStream, request);
            try (InputStream inputStream = getInputStream(connection)) {
                // The received text is returned unchanged for QueryPayParser to read.
                return recv(inputStream);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("下载处理结果文件出现异常", "QueryPaymentImpl_7", "ebg-aqap-banks-ccb-dc", new Object[0]), e);
        }
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W2104";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量代发结果查询", "QueryPaymentImpl_8", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}

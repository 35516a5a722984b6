/*
 * Sends a payment to the bank as a file over SFTP, in three guarded stages. First it builds the
 * file name and packed content, PGP encrypted and signed when the bank login asks for it; then it
 * connects; then it changes to the upload directory and uploads. A failure in the first two stages
 * throws a pay-fail exception, since nothing has reached the bank yet. A failure during the upload
 * is recorded on the context as occurring after send, and the method returns null. After a
 * successful upload, parse marks the payments submitted; the bank's results come later through the
 * file handlers.
 */
package kd.ebg.aqap.proxy.oversea.bank;

import java.io.ByteArrayInputStream;

import com.jcraft.jsch.ChannelSftp;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.proxy.oversea.utils.OverseaPgpUtils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 以文件交换付款的境外银行：pack 出的付款文件（需要时 PGP 加密并签名）以 getPayFileName 为名上传到银行 SFTP 的上传目录
 * （ftp_upload_path），上传后付款为已提交；银行的处理结果由其回执与对账单文件的处理器更新
 */
public abstract class AbstractOverseaPayImpl extends AbstractPayImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOverseaPayImpl.class);

    /**
     * 付款文件名
     */
    public abstract String getPayFileName(BankPayRequest request);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        EBContext context = EBContext.getContext();
        String fileName;
        byte[] content;
        try {
            context.setProcessFlag(PROCESS_PACK);
            fileName = getPayFileName(request);
            // The packed text is encoded with the request context charset before any encryption,
            // so PGP works on those bytes.
            content = pack(request).getBytes(RequestContextUtils.getCharset());
            if (OverseaPgpUtils.isNeedPgp()) {
                content = OverseaPgpUtils.encryptAndSign(content);
            }
        } catch (Exception e) {
            context.setExceptionMsg(e);
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("生成付款文件出现异常", "AbstractOverseaPayImpl_0", "ebg-aqap-business"), e);
        }
        ChannelSftp channel;
        try {
            context.setProcessFlag(PROCESS_CONNECTION);
            channel = OverseaSFTPUtils.getInstance().connect();
        } catch (Exception e) {
            context.setExceptionMsg(e);
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("连接银行SFTP服务器出现异常", "AbstractOverseaPayImpl_1", "ebg-aqap-business"), e);
        }
        try {
            context.setProcessFlag(PROCESS_CONNECTED);
            channel.cd(RequestContextUtils.getBankParameterValue("ftp_upload_path"));
            // The file is uploaded from memory under fileName; JSch's default put mode overwrites
            // a remote file of the same name.
            channel.put(new ByteArrayInputStream(content), fileName);
            logger.info("付款文件{}已上传，{}字节", fileName, content.length);
        } catch (Throwable t) {
            // Any Throwable here, including one from cd, is recorded as happening after send
            // rather than thrown as a pay failure.
            context.setThrowableAfterSend(t);
            return null;
        } finally {
            // Runs on success and on failure alike, so the null return above comes only after the
            // channel is closed.
            OverseaSFTPUtils.close(channel);
        }
        context.setProcessFlag(PROCESS_PARSE);
        return parse(request, fileName);
    }

    /**
     * 付款文件已上传：付款为已提交
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String fileName) {
        // Every payment in the request gets SUBMITED, with a message naming the uploaded file; the
        // batch size check is skipped.
        EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(request.getPaymentInfos(), PaymentState.SUBMITED,
                String.format(ResManager.loadKDString("付款文件%s已上传银行", "AbstractOverseaPayImpl_2", "ebg-aqap-business"), fileName), "", "");
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

/*
 * Runs an account sync for one bank front end. It resolves the front-end login id and bank
 * version, fills the request context, and builds a BankRequest header from the client header. It
 * then calls the bank's ISyncAccount implementation while holding front-end access, and returns an
 * empty response whatever the implementation produced.
 */
package kd.ebg.aqap.business.account;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountRequest;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountResponse;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 同步银行账号：调用请求前置机所属银行的账号同步接口（ISyncAccount）
 */
public class SyncAccountMethod implements EBServiceMethod<SyncAccountRequest, SyncAccountResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SyncAccountMethod.class);

    @Override
    public SyncAccountResponse executeClientRequest(SyncAccountRequest request, EBContext context) {
        EBHeader header = request.getHeader();
        // 请求头的 bankVersion 为前置机编号
        String bankLoginID = StrUtil.isNotBlank(context.getBankLoginID()) ? context.getBankLoginID() : header.getBankVersion();
        String bankVersionID = context.getBankVersionID();
        // Both ids must be non-blank, or Preconditions throws an IllegalArgumentException with the
        // front-end prompt.
        Preconditions.checkArgument(StrUtil.isNotBlank(bankLoginID) && StrUtil.isNotBlank(bankVersionID),
                ResManager.loadKDString("前置机编号不能为空，请选择对应的前置机", "SyncAccountMethod_0", "ebg-aqap-business"));
        // Initialises the request parameters for this bank version and login before the bank
        // implementation runs.
        EBContext.initParameter(bankVersionID, bankLoginID);

        // The bank header copies the caller's account, business types, client info, extra data and
        // customer id, plus the resolved ids, so the implementation sees the same context.
        BankRequest bankRequest = new BankRequest();
        BankHeader bankHeader = new BankHeader();
        bankRequest.setHeader(bankHeader);
        bankHeader.setAcnt(context.getBankAcnt());
        bankHeader.setBizType(header.getBizType());
        bankHeader.setSubBizType(header.getSubBizType());
        bankHeader.setClientName(header.getClientName());
        bankHeader.setClientVersion(header.getClientVersion());
        bankHeader.setExtData(header.getExtData());
        bankHeader.setBankVersionID(bankVersionID);
        bankHeader.setBankLoginID(bankLoginID);
        bankHeader.setBizSeqID(header.getLogBizSeqID());
        bankHeader.setCustomerID(context.getCustomID());

        // A bank version without an ISyncAccount implementation ends in a service exception naming
        // that version.
        ISyncAccount syncAccount = BankBundleManager.getInstance().getImpl(bankVersionID, ISyncAccount.class, bankRequest);
        if (syncAccount == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行%s未提供账号同步", "SyncAccountMethod_1", "ebg-aqap-business"), bankVersionID));
        }
        logger.info("前置机{}同步银行账号", bankLoginID);
        FEPAccess access = null;
        try {
            // Access is taken only around the bank call. The finally block releases it even when
            // doBiz throws, and the exception still propagates.
            access = FEPAccessUtil.access(bankVersionID, bankLoginID);
            syncAccount.doBiz(bankRequest);
        } finally {
            FEPAccessUtil.release(access);
        }
        // Nothing from doBiz is copied into the response.
        return new SyncAccountResponse();
    }

    /**
     * Account number checking is disabled for this method, unlike BalanceMethod.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "syncAccount";
    }
}

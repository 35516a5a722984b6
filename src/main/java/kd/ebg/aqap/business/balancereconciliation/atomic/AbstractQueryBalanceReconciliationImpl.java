/*
 * Fetches balance reconciliation results from a bank and converts them into a platform response.
 * doBiz calls the subclass's pack, opens a connection from the inherited factory, writes the
 * packed text, reads the reply and hands it with the original request to the subclass's parse.
 * EBContext takes a process flag before each stage, so a recorded failure sits beside the last
 * stage entered.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 同步余额对账结果原子类
 */
public abstract class AbstractQueryBalanceReconciliationImpl extends AbstractBankXmlImpl implements IQueryBalanceReconciliationTransfer,
        IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest> {
    /**
     * Used only in the catch block below.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryBalanceReconciliationImpl.class);

    @Override
    public EBBankQueryBalanceReconciliationResponse doBiz(BankQueryBalanceReconciliationRequest request) {
        // A false canDoIt skips the whole exchange and leads to the throw at the end of the
        // method.
        if (this.canDoIt()) {
            //EBPACK,打包
            try {
                EBContext ebContext = EBContext.getContext();
                ebContext.setProcessFlag(PROCESS_PACK);

                String requestStr = pack(request);
                // A null request string raises a NullPointerException with the localized tip. The
                // catch below turns it into a service exception, so no connection is opened for
                // it.
                Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
                ebContext.setProcessFlag(PROCESS_CONNECTION);
                //EBConnect,网络通讯请求,需要连接银行进行请求，获取请求结果
                ConnectionFactory connectionFac = this.getConnectionFactory();
                IConnection connection = this.getConnection(connectionFac);
                openConnection(connection);

                ebContext.setProcessFlag(PROCESS_CONNECTED);

                // The output stream is closed only after the reply is read and parsed, because the
                // input stream is opened and consumed inside this block.
                try (OutputStream out = this.getOutputStream(connection)) {
                    this.send(out, requestStr);

                    try (InputStream in = this.getInputStream(connection)) {
                        //EBPARSE,解析
                        String result = this.recv(in);

                        ebContext.setProcessFlag(PROCESS_PARSE);
                        EBBankQueryBalanceReconciliationResponse parse = this.parse(request, result);
                        return parse;
                    }

                }
            } catch (Exception e) {
                EBContext.getContext().setExceptionMsg(e);
                logger.error("同步余额对账结果业务出现异常:" + e.getMessage());

                String errorMsg = ResManager.loadKDString("同步余额对账结果业务出现异常", "AbstractQueryBalanceReconciliationImpl_0", "ebg-aqap-business", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage()))
                    errorMsg = String.format(ResManager.loadKDString("同步余额对账结果业务出现异常:%s", "AbstractQueryBalanceReconciliationImpl_1", "ebg-aqap-business", new Object[0]), new Object[]{e.getMessage()});

                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        }
        throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(this.getInterval()));
    }
}

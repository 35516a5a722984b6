/*
 * Sends one bank financing request through a fixed exchange and parses the reply into an
 * EBBankFinancingResponse. The request is packed into a string, then a connection from the
 * connection factory is opened, the string is sent and the reply is read. Before each stage the
 * EBContext process flag is set, so after a failure it holds the last stage reached. The stage
 * methods are inherited or left to subclasses.
 */
package kd.ebg.aqap.business.financing.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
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
 * 理财买入和理财赎回交易使用的基类
 */
public abstract class AbstractFinancingImpl extends AbstractBankXmlImpl implements IFinancingTransfer, IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest> {

    /**
     * One logger is shared by every instance and subclass.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest bankFinancingRequest) {
        EBBankFinancingResponse response;
        // When canDoIt() refuses, a service exception carrying the interval from getInterval() is
        // thrown and nothing is packed or sent.
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = pack(bankFinancingRequest);
                // A null packed string throws here, and the catch below wraps it like any other
                // failure.
                Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // The output stream stays open until the reply has been read and parsed, because
                // the input-stream block is nested inside it.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        response = parse(bankFinancingRequest, responseStr);
                    }
                }
            } catch (Exception e) {
                // Every exception is recorded on the context, logged, and rethrown as a service
                // exception. Its message includes the cause's message when that is non-empty.
                EBContext.getContext().setExceptionMsg(e);
                logger.error("理财业务出现异常:" + e.getMessage());
                String errorMsg = ResManager.loadKDString("理财业务出现异常", "AbstractFinancingImpl_0", "ebg-aqap-business", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("理财业务出现异常:%s", "AbstractFinancingImpl_1", "ebg-aqap-business", new Object[0]), e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        } else {
            throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getInterval()));
        }
        return response;

    }

    /**
     * Defaults to zero, and subclasses can override it.
     */
    public long getBankInterval(){
        return 0L;
    }

}

/*
 * Runs a payment query against the bank with the same pack, connect, send, receive and parse
 * sequence as a payment, updating the EBContext process flag at each stage. Unlike a payment, no
 * failure is swallowed. An exception at any stage is stored on the context and rethrown as a
 * service exception with one fixed message. Subclasses get helpers that throw service exceptions
 * from a message or from a cause.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractQueryPayImpl extends AbstractBankXmlImpl implements IQueryPayTransfer, IQueryPay {

    protected void throwException(String message) {
        throw EBExceiptionUtil.serviceException(message);
    }

    protected void throwException(Throwable throwable) {
        throw EBExceiptionUtil.serviceException(throwable);
    }

    /**
     * Private, so only this class can use it; it builds a service exception from both a message
     * and a cause.
     */
    private void throwException(Throwable throwable, String message) {
        throw EBExceiptionUtil.serviceException(message, throwable);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            }
        } catch (Exception e) {
            // There is no separate catch after sending, so a failed send, receive or parse also
            // ends here and is thrown rather than producing null.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("查询付款出现异常", "AbstractQueryPayImpl_0", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    public long getBankInterval() {
        return 0L;
    }
}

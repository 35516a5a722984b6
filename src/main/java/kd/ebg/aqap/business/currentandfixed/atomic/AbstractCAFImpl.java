/*
 * Base for bank adapters that send a current-and-fixed transfer request and parse the reply. doBiz
 * packs the request, opens a connection from the subclass's factory, then sends, receives and
 * parses. It marks each phase in the EBContext process flag so a failure can be placed. Failures
 * before the connection is open are rethrown as a service exception. Failures once sending has
 * begun are stored on the context, and the call returns null.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public abstract class AbstractCAFImpl extends AbstractBankXmlImpl
        implements ICurAndFixedTransfer, IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCAFImpl.class);

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // Any Throwable from sending, receiving, parsing or closing the streams is caught
            // here, so nothing past this point reaches the outer catch.
            try (OutputStream outputStream = getOutputStream(connection);) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection);) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    EBBankCurAndFixedResponse response = parse(request, responseStr);
                    return response;
                }
            } catch (Throwable t) {
                // Recording the throwable as occurring after send lets callers know the bank may
                // have received the request. The method then falls through to return null.
                EBContext.getContext().setThrowableAfterSend(t);
            }
            return null;
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("创建定期活期业务连接时出现异常", "AbstractCAFImpl_0", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public boolean match(BankCurAndFixedRequest request) {
        // Accepts every request, so adapter selection does not depend on request content.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}

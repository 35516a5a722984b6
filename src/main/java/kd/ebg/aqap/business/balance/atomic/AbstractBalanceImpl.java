/*
 * Runs one balance query against a bank and turns the reply into an EBBankBalanceResponse. doBiz
 * picks one of two paths. Without paging it makes a single round trip through process. With paging
 * it resets the page state and then calls process repeatedly, merging the balances until
 * isLastPage reports true. process packs the request, opens a connection, sends, receives and
 * parses. Before each stage it sets the EBContext process flag, so a failure is recorded against
 * the stage it happened in. When canDoIt refuses, process throws a rate-limit error instead.
 */
package kd.ebg.aqap.business.balance.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public abstract class AbstractBalanceImpl extends AbstractBankXmlImpl implements IBalanceTransfer, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBalanceImpl.class);

    /**
     * Package-private default that reports the query as not asynchronous.
     */
    boolean async() {
        return false;
    }

    @Override
    public boolean match(BankBalanceRequest balanceRequest) {
        return true;
    }

    /**
     * The page reset must come before doBizWithPage, because the current page and last-page flag
     * live on the instance and would otherwise carry over from an earlier query.
     */
    public EBBankBalanceResponse doBiz(BankBalanceRequest balanceRequest) {
        EBBankBalanceResponse balanceResponse;
        if (isSupportPage(balanceRequest)) {
            doBizWithPagePre(balanceRequest);
            balanceResponse = this.doBizWithPage(balanceRequest);
        } else {
            balanceResponse = process(balanceRequest);
        }
        return balanceResponse;
    }

    /**
     * The loop ends only once isLastPage returns true, so a paging implementation must set that
     * flag while handling a page. Each page's balances are appended in order into one response,
     * and any exception is rethrown as a service exception.
     */
    public EBBankBalanceResponse doBizWithPage(BankBalanceRequest balanceRequest) {
        List<BalanceInfo> result = new ArrayList(16);
        try {
            while (true) {
                EBBankBalanceResponse pageResponse = process(balanceRequest);
                List balances = pageResponse.getBalances();
                result.addAll(balances);
                if (isLastPage())
                    break;
            }
            return new EBBankBalanceResponse(result);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Page numbering restarts at "0", and the last-page flag is cleared so the first page is
     * always requested.
     */
    public void doBizWithPagePre(BankBalanceRequest request) {
        setCurrentPage("0");
        setLastPage(false);
    }

    public EBBankBalanceResponse process(BankBalanceRequest balanceRequest) {
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String packBizData = pack(balanceRequest);

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                // The flag already reads PROCESS_CONNECTION here, so a null packed body fails at
                // this point, before any connection is made.
                Preconditions.checkNotNull(packBizData, MultiLang.getBankRequestDataEmptyTip());
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // The output stream is closed by try-with-resources once the parse result or
                // exception leaves this block.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, packBizData);
                    InputStream inputStream = getInputStream(connection);
                    // Keeps the body's exception so that a failure while closing the input stream
                    // is attached to it as suppressed instead of replacing it.
                    Throwable primaryException = null;
                    try {
                        String responseStr = recv(inputStream);

                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        return parse(balanceRequest, responseStr);
                    } catch (Throwable throwable) {
                        primaryException = throwable;
                        throw throwable;
                    } finally {
                        if (inputStream != null) {
                            if (primaryException != null)
                                try {
                                    inputStream.close();
                                } catch (Throwable closeException) {
                                    primaryException.addSuppressed(closeException);
                                }
                            else
                                inputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Saves the original exception in the context before wrapping it under a localized
                // "balance query failed" message.
                EBContext.getContext().setExceptionMsg(e);
                String exceptionMsg = ResManager.loadKDString("查询余额出现异常","AbstractBalanceImpl_0","ebg-aqap-business",new Object[0]);
                throw EBExceiptionUtil.serviceException(exceptionMsg, e);
            }
        }
        // Reached only when canDoIt returns false; the wait interval from getBankInterval goes
        // into the message.
        throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getBankInterval()));
    }

    /**
     * Default interval of 0 for the rate-limit message; banks with a query interval override it.
     */
    public long getBankInterval() {
        return 0L;
    }

    /**
     * Paging is off by default, so doBiz makes one process call.
     */
    public boolean isSupportPage(BankBalanceRequest request) {
        return false;
    }

}

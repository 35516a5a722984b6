/*
 * Runs one bank payment in a fixed order: pack the request, open a connection, send, receive, then
 * parse the reply. Each stage is written to the shared EBContext process flag so that a failure
 * can be reported by stage. Failures while packing or connecting become a payment-fail exception.
 * Anything thrown from getting the output stream onward is stored on the context, and null is
 * returned. preCheckInterface rejects a currency outside the merged supported set before the bank
 * is called.
 */
package kd.ebg.aqap.business.payment.atomic;

import com.google.common.collect.Sets;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractPayImpl extends AbstractBankXmlImpl implements IPayTransfer, IPay, ISupportCurrency {

    protected Set<String> currencies;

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
            // Try-with-resources closes the input stream and then the output stream, even when
            // parse throws.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);

                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }

            } catch (Throwable throwable) {
                // From this point the error is kept on the context rather than thrown, and null is
                // returned. The outer catch is not reached, so no payment-fail exception is
                // raised.
                EBContext.getContext().setThrowableAfterSend(throwable);
                return null;
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = "";
            // The flag holds the last stage entered. PROCESS_CONNECTION means the factory, the
            // connection or the open failed, and PROCESS_PACK means packing failed. Any other
            // stage leaves the message empty.
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建付款连接时出现异常", "AbstractPayImpl_0", "ebg-aqap-business", new Object[0]);
            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {
                errorMsg = ResManager.loadKDString("打包银行付款请求报文出现异常", "AbstractPayImpl_1", "ebg-aqap-business", new Object[0]);
            }

            throw EBExceiptionUtil.payFailException(errorMsg, e);
        }
    }

    public long getBankInterval() {
        return 0L;
    }

    @Override
    public Set<String> getSupportCurrency() {
        // Only CNY by default. A subclass may override this, and preCheckInterface merges the
        // result with SUPPORT_CURRENCY.
        return Sets.newHashSet("CNY");
    }

    @Override
    public void preCheckInterface(BankPayRequest request) {
        //调用银行接口前对币别进行校验
        currencies = Sets.newHashSet(SUPPORT_CURRENCY);
        currencies.addAll(getSupportCurrency());
        // The bank currency is passed through CurrencyUtils.convert2Iso before the lookup, so it
        // is compared in the same form as the set. A value not in the set throws a service
        // exception naming the converted currency.
        String currency = CurrencyUtils.convert2Iso(request.getHeader().getBankCurrency());
        if (!currencies.contains(currency)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行不支持的币别：%s",
                    "AbstractPayImpl_2", "ebg-aqap-business", new Object[0]), currency));
        }

    }
}

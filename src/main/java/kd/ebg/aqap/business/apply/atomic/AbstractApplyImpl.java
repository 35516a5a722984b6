/*
 * Base template for bank-specific signing application calls. doBiz checks the call-rate limit,
 * then packs the request into a string and opens a connection from the subclass's factory. It
 * sends the string and reads the reply, and parses it while both streams are still open. Any
 * exception along that path, parse included, is logged and rethrown as a service exception.
 * Subclasses supply the packing, parsing and connection details. match accepts every request and
 * getBankInterval returns 0.
 */
package kd.ebg.aqap.business.apply.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 申请节点实现类的抽象基类
 *
 */
public abstract class AbstractApplyImpl extends AbstractBankXmlImpl
    implements IApplyTransfer, IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractApplyImpl.class);

    @Override
    public EBBankApplyResponse doBiz(BankApplyRequest requestParam) {
        EBBankApplyResponse ebApplyResponse;

        // canDoIt decides whether the call-rate limit still allows a call; if not, no connection
        // is attempted.
        if (canDoIt()) {// 未超出调用频率限制

            try {
                String requestStr = pack(requestParam);
                // A null packed message is rejected before any connection is opened, and that
                // rejection is also caught below and wrapped.
                Preconditions.checkNotNull(requestStr, ResManager.loadKDString("打包后待发送的数据不能为null", "AbstractApplyImpl_0", "ebg-aqap-business", new Object[0]));
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                // The output stream is closed only after the nested input stream has been read and
                // closed, so parsing happens before either resource is released.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
                        ebApplyResponse = parse(requestParam, responseStr);
                    }
                }
            }
            catch (Exception ex) {
                logger.error("签约申请失败", ex);
                // ACCOUNTNAME_ERROR is a configured text fragment. Both null checks guard
                // contains, so a message-less exception or a missing property falls through to the
                // generic error.
                String accountNameError = PropertiesConstants.getValue("ACCOUNTNAME_ERROR");
                if(ex.getMessage() != null && accountNameError != null && ex.getMessage().contains(accountNameError)){
                    // This branch throws the localized "account name filled in wrong" message
                    // without attaching the original exception. The full trace is only in the log
                    // written above.
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签约申请失败: 账户名填写错误", "AbstractApplyImpl_1", "ebg-aqap-business", new Object[0]));
                }
                // Any other failure keeps the original exception as the cause.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签约申请失败", "AbstractApplyImpl_2", "ebg-aqap-business", new Object[0]), ex);
            }

            return ebApplyResponse;
        }
        else {// 调用过于频繁，直接提示
            // getInterval fills the %s placeholder with the allowed call interval in milliseconds.
            throw EBExceiptionUtil
                .serviceException(String.format(ResManager.loadKDString("接口限流 调用频率为 : %s毫秒", "AbstractApplyImpl_5", "ebg-aqap-business", new Object[0]), getInterval()));
        }
    }

    @Override
    public boolean match(BankApplyRequest requestParam) {
        // Every request matches, so selecting between implementations is left to the bank version
        // lookup.
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}

/*
 * Base template for bank-specific queries of a signing result. doBiz checks the call-rate limit,
 * then packs, opens a connection, sends, and reads the reply into a string. Any failure in those
 * steps becomes a service exception with the cause attached. Unlike the apply base, parsing runs
 * after both streams are closed and outside the try block. A parse error therefore propagates
 * unwrapped. match accepts every request and getBankInterval returns 0.
 */
package kd.ebg.aqap.business.apply.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractQueryApplyImpl extends AbstractBankXmlImpl
    implements IQueryApplyTransfer, IBankService<BankQueryApplyRequest, EBBankQueryApplyResponse, BankQueryApplyRequest> {

    @Override
    public EBBankQueryApplyResponse doBiz(BankQueryApplyRequest requestParam) {
        EBBankQueryApplyResponse responseObj;
        String responseStr = "";
        if (this.canDoIt()) {
            try {
                String requestStr = pack(requestParam);
                // A null packed request stops the call before a connection is opened. The
                // resulting exception is caught and wrapped below.
                Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = this.getConnection(connectionFactory);
                this.openConnection(connection);
                // The input stream is opened only after sending, and both streams are closed
                // before parsing begins.
                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    this.send(outputStream, requestStr);
                    try (InputStream inputStream = this.getInputStream(connection)) {
                        responseStr = this.recv(inputStream);
                    }
                }
            }
            catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询签约结果出现异常", "AbstractQueryApplyImpl_0", "ebg-aqap-business", new Object[0]), e);
            }
            // This is reached only when the try block completed, so responseStr holds the received
            // text rather than its empty initial value.
            responseObj = parse(requestParam, responseStr);
        }
        else {
            // The rate-limit message is built from getInterval, the configured spacing between
            // calls.
            throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getInterval()));
        }
        return responseObj;
    }

    @Override
    public boolean match(BankQueryApplyRequest requestParam) {
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}

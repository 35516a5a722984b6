/*
 * Base for bank detail queries. doBiz either runs one pack, send, receive and parse round trip
 * through process, or, when isSupportPage is overridden to return true, repeats that round trip
 * and merges every page's details into one response. Subclasses supply pack, parse and connection
 * handling. Any failure in a round trip becomes a service exception with a localized message.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl implements IDetailTransfer, IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {
    private static Logger logger = LoggerFactory.getLogger(AbstractDetailImpl.class);

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest bankRequest) {
        return isSupportPage() ? doBizWithPage(bankRequest) : process(bankRequest);
    }

    public EBBankDetailResponse process(BankDetailRequest bankRequest) {
        try {
            // Each stage writes its flag to the current EBContext before it runs, so the last flag
            // set shows how far the call got when the exception is recorded.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(bankRequest);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // Try-with-resources closes the input stream first and then the output stream, even
            // when recv or parse throws.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    EBBankDetailResponse response = parse(bankRequest, responseStr);
                    return response;
                }
            }
        } catch (Exception ex) {
            EBContext.getContext().setExceptionMsg(ex);
            logger.error("明细查询出现异常:" + ex.getMessage());
            String exp = ResManager.loadKDString("明细查询出现异常", "AbstractDetailImpl_0", "ebg-aqap-business");
            // A null or empty message keeps the generic text instead of adding an empty suffix.
            if (!StringUtils.isEmpty(ex.getMessage())) {
                exp = String.format(ResManager.loadKDString("明细查询出现异常:%s", "AbstractDetailImpl_1", "ebg-aqap-business"), ex.getMessage());
            }
            throw EBExceiptionUtil.serviceException(exp, ex);
        }
    }

    public long getBankInterval() {
        return 0;
    }

    public EBBankDetailResponse doBizWithPage(BankDetailRequest bankRequest) {
        List<DetailInfo> temp = new ArrayList<>(16);
        // Page state is reset before the loop so that a finished earlier query cannot end this one
        // after its first page. The loop itself never sets the last-page flag, so pack or parse
        // must set it, or the loop never ends.
        setCurrentPage("0");
        setLastPage(false);
        try {
            do {
                EBBankDetailResponse ebBankDetailResponse = process(bankRequest);
                temp.addAll(ebBankDetailResponse.getDetails());
            } while (!isLastPage());
            EBBankDetailResponse detailResponse = new EBBankDetailResponse(temp);
            return detailResponse;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean match(BankDetailRequest bankRequest) {
        // Accepts every request.
        return true;
    }

    public boolean isSupportPage() {
        return false;
    }

}

/*
 * Queries the bank result of agency payments sent under NTAGCAPY, using bank code NTAGDINF. doBiz
 * packs the query with QueryPayPacker, posts it with PostUtil.sendMsg, and lets QueryPayParser
 * update the payments. It then wraps the request's payments in the returned EBBankPayResponse.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 查询代发其他
 */
public class OtherPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        return 1; // 查询只一条一条的查
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String rqstStr = queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
        return rqstStr;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser writes the query result into the request's payments, and those same request
        // payments are returned.
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = pack(request);
            // Queries go through PostUtil.sendMsg, not the sendMsgForPay call the payment classes
            // use.
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            // Any exception from packing, sending or parsing becomes a service exception, with no
            // separate pay-fail case as in the payment classes.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTAGDINF";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代发其他经办结果","OtherPaymentQueryImpl_0", "ebg-aqap-banks-cmb-opa" );
    }

}

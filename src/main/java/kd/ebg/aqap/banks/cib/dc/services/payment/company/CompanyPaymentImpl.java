/*
 * Abstract base that fixes the query class and the biz code for company transfers. Concrete
 * subclasses supply pack, parse and the remaining members.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.company;

import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;

/**
 * 转账汇款(XFERTRNRQ)：对公付款，以及划拨选用转账汇款接口时的划拨；其状态由查询单笔付款状态(XFERINQTRNRQ)获取。
 * 本接口的请求与应答报文无从得知(没有它的组包与解析)，pack/parse 留给实现，故不在银行版本的实现类中
 */
public abstract class CompanyPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // States are read through the shared single-payment query, QueryPayImpl.
        return QueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return "XFERTRNRQ";
    }
}

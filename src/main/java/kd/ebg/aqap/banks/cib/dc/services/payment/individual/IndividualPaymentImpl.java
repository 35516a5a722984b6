/*
 * Abstract base that fixes only the query class for individual payments. The biz code, pack and
 * parse are all left to subclasses.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.individual;

import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;

/**
 * 对私付款(含报销)：其状态由查询单笔付款状态(XFERINQTRNRQ)获取。
 * 本接口的交易码、请求与应答报文无从得知(没有它的组包与解析)，pack/parse 留给实现，故不在银行版本的实现类中
 */
public abstract class IndividualPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }
}

/*
 * Submits salary payments in batches of up to 1000 under code CBE009. match picks this class for
 * payments whose sub-business type is "pay_for_salary". parse ignores the bank's reply and marks
 * every payment SUBMITED. defaultQueryClass names QuerySalaryPayImpl, whose query later moves the
 * payments to SUCCESS or FAIL.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        return 1000; // 每批报文的笔数
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The query class uses the same 1000 batch size, so one query can cover a full submitted
        // batch.
        return QuerySalaryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String packSalary = Packer.packSalary(bankPayRequest); // 拼接银行方交易报文
        return "CBE009|#" + packSalary; // 加上交易码前缀
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // 不解析应答，交易结果由查询接口确定
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // rspStr is never read, so even a reply carrying an error code leaves every payment
        // SUBMITED until the query runs.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryPayImpl_0", "ebg-aqap-banks-gxnx-cmp", new Object[0]), "",
                                         ResManager.loadKDString("银行处理中", "SalaryPayImpl_0", "ebg-aqap-banks-gxnx-cmp", new Object[0])); // 将交易状态设置为已提交
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE009";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Case is ignored, and a null sub-business type gives false, since equalsIgnoreCase(null)
        // returns false.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }


}

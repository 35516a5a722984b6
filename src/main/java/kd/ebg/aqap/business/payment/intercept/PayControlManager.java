/*
 * Checks a batch of payments against the current customer's enabled payment-control rules. The
 * rules are loaded from the repository and grouped by strategy, giving one item per strategy with
 * its list of values. Each item's shared control instance comes from the factory and is evaluated
 * while locked. checkPaymentInfos rejects the whole batch at the first failing strategy, while
 * interceptPaymentsAndReasons collects per-payment reasons from every failing strategy and then
 * verifies the signature of each payment not already intercepted.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.PaymentSigner;
import kd.ebg.aqap.common.model.PayControl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PayControlRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 付款控制的主体控制流程
 *
 */
@Component
public class PayControlManager {


    /**
     * 判断一批付款信息数据是否符合付款策略。如果付款策略不允许付这批付款数据，
     * 那么在第一个不满足的策略处抛出异常，
     * 否则返回null
     *
     * @param paymentInfos
     * @return
     */
    public static String checkPaymentInfos(List<PaymentInfo> paymentInfos) {
        List<PayControlItem> items = getPayControlItems();
        for (PayControlItem item : items) {
            IPayControl control = PayControlFactory.getInstance().getPayControl(item.getStrategy());
            // 控制实例为单例，校验及其结果的读取须与其他请求互斥
            synchronized (control) {
                boolean legalPay = control.legalPay(paymentInfos, item.getValues());
                if (!legalPay) {
                    // Throwing here means later strategies are never evaluated for this batch; the
                    // message is the failing control's echos().
                    throw EBExceiptionUtil.preCheckException(control.echos());
                }
            }
        }
        // Reached when every strategy passes, including when the customer has no enabled rules.
        return null;
    }

    /**
     * 获取哪些付款信息是拦截了，以及拦截的原因是>> <paymentInfo,拦截原因>
     * @param paymentInfos
     * @return
     */
    public static Map<PaymentInfo, String> interceptPaymentsAndReasons(List<PaymentInfo> paymentInfos) {
        List<PayControlItem> items = getPayControlItems();
        Map<PaymentInfo, String> reasons = new HashMap<>(16);

        for (PayControlItem item : items) {
            IPayControl control = PayControlFactory.getInstance().getPayControl(item.getStrategy());
            synchronized (control) {
                boolean legalPay = control.legalPay(paymentInfos, item.getValues());
                if (!legalPay) {
                    // If two failing strategies name the same payment, the later one's reason
                    // overwrites the earlier one, since putAll replaces existing keys.
                    reasons.putAll(control.reasons());
                }
            }
        }

        //增加付款信息签名的校验
        PaymentSigner signer = SpringContextUtil.getBean(PaymentSigner.class);
        paymentInfos.forEach (paymentInfo->{
            // A payment already intercepted by a strategy skips signature checking and keeps the
            // strategy's reason.
            if(reasons.containsKey(paymentInfo)){
                return;
            }
            boolean validate = signer.validate(paymentInfo);
            if(!validate){
                // Only signature failures are marked FAIL here; payments intercepted by a strategy
                // are reported in the map without a state change.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("付款信息的签名验证未通过！","PayControlManager_0","ebg-aqap-business"), "", "");
                reasons.put(paymentInfo, ResManager.loadKDString("付款信息的签名验证未通过！","PayControlManager_0","ebg-aqap-business"));
            }
        });
        return reasons;
    }

    private static List<PayControlItem> getPayControlItems() {
        List<PayControlItem> payControlItems = new ArrayList<>(1);
        //获取数据库
        String customerID = EBContext.getContext().getCustomID();
        PayControlRepository repository = SpringContextUtil.getBean(PayControlRepository.class);
        List<PayControl> controls = repository.findAllByCustomerNoAndEnableIsTrue(customerID);
        // With no enabled rules, the empty list makes both checks skip straight past the strategy
        // loop.
        if (CollectionUtils.isEmpty(controls)) {
            return payControlItems;
        }
        //组合字段和值
        controls.stream().collect(Collectors.groupingBy(c -> c.getStrategy())).entrySet().forEach(entry -> {

            PayControlItem item = new PayControlItem();

            // A stored strategy string that is not an enum constant name makes valueOf throw
            // IllegalArgumentException.
            item.setStrategy(PayControlStrategyEnum.valueOf(entry.getKey()));

            List<String> baseLine = new ArrayList<>(1);
            entry.getValue().forEach(pc -> {
                baseLine.add(pc.getValue());
            });
            item.setValues(baseLine);
            payControlItems.add(item);
        });

        return payControlItems;
    }
}

/*
 * Finds the pay-control bean for a strategy among all IPayControl beans Spring injects;
 * getInstance fetches the factory itself from the Spring context.
 */
package kd.ebg.aqap.business.payment.intercept;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PayControlFactory {


    @Autowired
    private List<IPayControl> controls;


    public static PayControlFactory getInstance() {
        return SpringContextUtil.getBean(PayControlFactory.class);
    }

    /**
     * 获取策略对应的控制实例
     *
     * @param strategy
     */
    public IPayControl getPayControl(PayControlStrategyEnum strategy) {
        Preconditions.checkArgument(Objects.nonNull(strategy), ResManager.loadKDString("控制策略不能为空！","PayControlFactory_0","ebg-aqap-business"));

        // Returns the first bean whose getStrategy matches. A null strategy fails the precondition
        // with IllegalArgumentException, and a strategy with no matching bean throws
        // NullPointerException.
        for (IPayControl control : controls) {
            if (control.getStrategy() == strategy) {
                return control;
            }
        }
        throw new NullPointerException(String.format(ResManager.loadKDString("未找到控制策略的处理类，策略：","PayControlFactory_1","ebg-aqap-business"), strategy));
    }



}

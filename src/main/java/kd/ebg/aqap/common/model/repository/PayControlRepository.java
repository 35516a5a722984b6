/*
 * Reads the enabled payment-control rows of one customer, each mapped to PayControl through a
 * ModelRowMapper built once per repository instance.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.PayControl;

import org.springframework.stereotype.Component;

/**
 * 付款控制策略（实体 aqap_pay_control：customer_no, strategy, value, enable）
 */
@Component
public class PayControlRepository {

    private final ModelRowMapper<PayControl> mapper = new ModelRowMapper<>(PayControl.class, "aqap_pay_control");

    public List<PayControl> findAllByCustomerNoAndEnableIsTrue(String customerNo) {
        return mapper.query(QFilter.of("customer_no=? and enable=?", customerNo, true));
    }
}

/*
 * Account and receipt-account counts for one bank, both starting at zero rather than null.
 */
package kd.ebg.aqap.formplugin.pojo;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个银行的账户数与回单账户数
 */
@Getter
@Setter
public class AcntCountInfo {

    private Integer acntCount = 0;
    private Integer receiptAcntCount = 0;
}

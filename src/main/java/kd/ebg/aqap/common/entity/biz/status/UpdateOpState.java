/*
 * Three update origins, each tied to a fixed lower-case string id that getId returns.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum UpdateOpState {
    SYSTEM("system"), MANUAL("manual"), PAY_FAIL("pay_fail");

    private final String id;

    UpdateOpState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

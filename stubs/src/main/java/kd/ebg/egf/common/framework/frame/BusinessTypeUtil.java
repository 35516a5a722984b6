// Stand-in for the EBG framework's (kd.ebg.egf) business-type helper: which business logs span several pages
// (paged detail and the asynchronous jobs).
package kd.ebg.egf.common.framework.frame;

import java.util.Arrays;
import java.util.List;

public enum BusinessTypeUtil {
    INSTANCE;

    private static final List<String> MULTI_PAGE = Arrays.asList("detail", "detailAsync", "balanceReconciliation", "queryPay");

    public boolean isMuilPage(String bizName) {
        return MULTI_PAGE.contains(bizName);
    }
}

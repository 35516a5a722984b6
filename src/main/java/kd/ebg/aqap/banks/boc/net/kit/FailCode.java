/*
 * Holds a fixed set of bank response codes that mark an instruction as finally failed, behind one
 * eagerly created shared instance.
 */
package kd.ebg.aqap.banks.boc.net.kit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 中行 B2E 的终态失败应答码：银行已拒绝、不会再处理的指令（其余非成功码按处理中或未知处理）
 */
public class FailCode {

    private static final FailCode instance = new FailCode();

    private final Set<String> codes = new HashSet<>(Arrays.asList(
            "B011", "B012", "B013", "B014", "B015", "B016", "B017", "B018", "B019", "B020"));

    private FailCode() {
    }

    public static FailCode getInstance() {
        return instance;
    }

    public boolean isFail(String code) {
        // Null gives false, and the code is trimmed and upper-cased first, so ' b011 ' matches
        // B011.
        return code != null && codes.contains(code.trim().toUpperCase());
    }
}

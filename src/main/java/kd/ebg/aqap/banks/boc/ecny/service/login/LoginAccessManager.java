/*
 * Registry that hands out one shared LoginAccess per bank login ID, so every request for the same
 * login synchronizes on the same object.
 */
package kd.ebg.aqap.banks.boc.ecny.service.login;

import java.util.HashSet;
import java.util.Set;

import kd.ebg.egf.common.context.RequestContextUtils;

public class LoginAccessManager {
    private static Set<LoginAccess> accessSet = new HashSet<LoginAccess>();

    public static LoginAccess searchLock() {
        String bankLoginId = RequestContextUtils.getRequestContext().getBankLoginID();
        return searchLock(bankLoginId);
    }

    /**
     * Synchronized so the scan and the add happen as one step; keys match case-insensitively, so
     * "ABC" and "abc" share one entry.
     */
    public synchronized static LoginAccess searchLock(String bankLoginId) {
        for (LoginAccess access : accessSet) {
            if (access.getKey().equalsIgnoreCase(bankLoginId)) {
                return access;
            }
        }
        LoginAccess newAccess = new LoginAccess(bankLoginId);
        accessSet.add(newAccess);
        return newAccess;
    }
}

/*
 * Hands out an account's configured IDs in turn, using one shared instance that keeps a counter
 * per account.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * ACH 付款合同编号（DbtrId）的分配：按账号配置的编号轮流取用
 */
public class DbtrIdManager {

    private static final DbtrIdManager INSTANCE = new DbtrIdManager();

    private final Map<String, AtomicInteger> next = new ConcurrentHashMap<>(16);

    private DbtrIdManager() {
    }

    public static DbtrIdManager getInstance() {
        return INSTANCE;
    }

    public String getMembid(String accNo) {
        String[] ids = BankBusinessConfig.getDbtrId(accNo);
        // floorMod keeps the index non-negative even after the counter wraps past
        // Integer.MAX_VALUE. With three IDs, calls 1 to 4 get indexes 0, 1, 2 and 0.
        int index = Math.floorMod(next.computeIfAbsent(accNo, k -> new AtomicInteger()).getAndIncrement(), ids.length);
        String id = ids[index].trim();
        // A blank entry in the configured list fails the call instead of returning an empty ID.
        if (StringUtils.isEmpty(id)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号%s未配置ACH付款合同编号", "DbtrIdManager_0", "ebg-aqap-banks-hsbl-dc"), accNo));
        }
        return id;
    }
}

/*
 * Stores and pages bank transaction details. insertOrUpdate loads the stored rows for the account
 * and date range and groups them by detail key. It then pairs each incoming detail with one unused
 * stored row of the same key, so that row is updated, while unmatched details become new rows. All
 * rows are saved in one call under a lock on the shared mapper. selectForPage runs the filtered
 * query and cuts one page out of the full result in memory.
 */
package kd.ebg.aqap.common.framework.services;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageImpl;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 交易明细的存储（实体 aqap_detail_info）。同一笔明细以唯一键识别：银行插件给出的 uniqueSeq，没有时取账号、币别、
 * 交易时间、金额、余额、对方账号、银行流水号、摘要；同一批中键重复的第二笔起 isKeyRepeat 为 1
 */
public class DetailInfoService {

    private static final DetailInfoService instance = new DetailInfoService();

    private final ModelRowMapper<DetailInfo> mapper = new ModelRowMapper<>(DetailInfo.class, DetailInfoRepository.ENTITY_NAME);

    public static DetailInfoService getInstance() {
        return instance;
    }

    /** 保存账号在日期范围内查到的明细：已存的同一笔更新，其余新增 */
    public void insertOrUpdate(List<DetailInfo> details, BankAcnt acnt, String customID, LocalDate startDate, LocalDate endDate) {
        if (details == null || details.isEmpty()) {
            return;
        }
        synchronized (mapper) {
            // Loads by tenant, account and date range with no currency or repeat limit, ordered by
            // id, so the pairing below follows storage order.
            DynamicObject[] stored = BusinessDataServiceHelper.load(mapper.getEntityName(), "", DetailInfoRepository
                    .filters(customID, acnt.getAccNo(), null, startDate, endDate, null).toArray(new QFilter[0]), "id");
            Map<String, Deque<DynamicObject>> storedByKey = new HashMap<>(stored.length * 2 + 1);
            for (DynamicObject row : stored) {
                // Stored rows are turned back into models so their key is built exactly as for
                // incoming details.
                storedByKey.computeIfAbsent(key(mapper.toModel(row)), k -> new ArrayDeque<>()).add(row);
            }
            Map<String, Integer> seen = new HashMap<>(details.size() * 2);
            LocalDateTime now = LocalDateTime.now();
            DynamicObject[] rows = new DynamicObject[details.size()];
            for (int i = 0; i < rows.length; i++) {
                DetailInfo detail = details.get(i);
                // Defaults are filled before the key is built, so a detail without an account
                // number is keyed under the queried account.
                detail.setCustomID(customID);
                if (StringUtils.isEmpty(detail.getAccNo())) {
                    detail.setAccNo(acnt.getAccNo());
                }
                if (StringUtils.isEmpty(detail.getBankVersionID())) {
                    detail.setBankVersionID(acnt.getBankVersionId());
                }
                if (StringUtils.isEmpty(detail.getBankLoginID())) {
                    detail.setBankLoginID(acnt.getBankLoginId());
                }
                String key = key(detail);
                // Counts keys within this batch: the first detail with a key gets 0 and every
                // later one gets 1.
                detail.setIsKeyRepeat(seen.merge(key, 1, Integer::sum) > 1 ? 1 : 0);
                Deque<DynamicObject> same = storedByKey.get(key);
                // poll consumes a stored row so it is matched only once; with two stored rows and
                // three incoming details of one key, the first two update those rows and the third
                // is inserted.
                DynamicObject old = same == null ? null : same.poll();
                // An updated row keeps its original insert time; only the update time moves.
                detail.setInsertTime(old == null ? now : mapper.toModel(old).getInsertTime());
                detail.setUpdateTime(now);
                rows[i] = mapper.fill(old, detail);
            }
            SaveServiceHelper.save(rows);
        }
    }

    private static String key(DetailInfo d) {
        if (StringUtils.isNotEmpty(d.getUniqueSeq())) {
            return d.getUniqueSeq();
        }
        // A null account, currency, time or amount appears as the text "null", while the last
        // three fields use an empty string instead; the time is cut to whole seconds, so
        // sub-second differences do not split one detail into two keys.
        return String.join("|", d.getAccNo(), d.getCurrency(),
                d.getTransTime() == null ? null : d.getTransTime().truncatedTo(ChronoUnit.SECONDS).toString(),
                plain(d.getDebitAmount()), plain(d.getCreditAmount()), plain(d.getBalance()),
                Objects.toString(d.getOppAccNo(), ""), Objects.toString(d.getBankDetailNo(), ""), Objects.toString(d.getExplanation(), ""));
    }

    private static String plain(BigDecimal amount) {
        // Drops trailing zeros so equal amounts match: 100.00, 100 and 1E+2 all become "100".
        return amount == null ? null : amount.stripTrailingZeros().toPlainString();
    }

    /**
     * 分页查询账号在日期范围内的明细（pageNum 从 1 起），按交易时间排序；bankVersionID、currency、isKeyRepeat 为 null 时不限，
     * 页面查询（fromEbgPage）与接口查询结果相同
     */
    public Page<DetailInfo> selectForPage(String customID, String bankVersionID, String accNo, String currency, LocalDate startDate,
                                          LocalDate endDate, int pageNum, int pageSize, boolean fromEbgPage, Integer isKeyRepeat) {
        List<QFilter> filters = DetailInfoRepository.filters(customID, accNo, currency, startDate, endDate, isKeyRepeat);
        if (bankVersionID != null) {
            filters.add(new QFilter("bank_version_id", "=", bankVersionID));
        }
        List<DetailInfo> all = mapper.query(DetailInfoRepository.ORDER, filters.toArray(new QFilter[0]));
        // A pageNum below 1 counts as 1 and the start is capped at the total; with 45 rows and
        // pageSize 20, page 2 covers rows 20 to 39, page 3 rows 40 to 44, and page 4 is empty.
        int from = Math.min(all.size(), Math.max(0, pageNum - 1) * pageSize);
        // The page number handed to the page object is zero-based.
        Pageable pageable = new Pageable() {
            @Override
            public int getPageNumber() {
                return Math.max(0, pageNum - 1);
            }

            @Override
            public int getPageSize() {
                return pageSize;
            }
        };
        return new PageImpl<>(all.subList(from, Math.min(all.size(), from + pageSize)), pageable, all.size());
    }
}

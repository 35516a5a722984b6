/*
 * Reads and writes statement balances through a ModelRowMapper bound to the balance entity.
 * getLastestBalance returns the first row of a query sorted by balance_date descending. save first
 * resolves each balance to any existing row with the same key, so the mapper's save updates that
 * row.
 */
package kd.ebg.aqap.proxy.oversea.repository;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;

import org.springframework.stereotype.Component;

/**
 * 境外银行对账单余额（实体 aqap_oversea_balance，列名为字段名的下划线形式）
 */
@Component
public class OverseaBalanceRepository {

    private final ModelRowMapper<OverseaBalance> mapper = new ModelRowMapper<>(OverseaBalance.class, "aqap_oversea_balance");

    /**
     * 客户某银行版本下某账号某币别余额日期最近的余额，没有时为 null
     */
    public OverseaBalance getLastestBalance(String accNo, String customId, String bankVersionId, String currency) {
        List<OverseaBalance> balances = mapper.query("balance_date desc", QFilter.of("custom_id=? and bank_version_id=? and number=? and currency=?",
                customId, bankVersionId, accNo, currency));
        // With two rows on the same latest date, this sort does not decide which of them comes
        // first.
        return balances.isEmpty() ? null : balances.get(0);
    }

    /**
     * 保存余额：同一账号同一币别同一余额日期的余额改写原行
     */
    public synchronized void save(List<OverseaBalance> balances) {
        // The method is synchronized so that, within one JVM, two saves of the same key cannot
        // both miss the lookup and each insert a row; each balance costs one query before the
        // batch save.
        for (OverseaBalance balance : balances) {
            List<OverseaBalance> stored = mapper.query(QFilter.of("custom_id=? and bank_version_id=? and number=? and currency=? and balance_date=?",
                    balance.getCustomId(), balance.getBankVersionId(), balance.getNumber(), balance.getCurrency(),
                    ModelRowMapper.toDate(balance.getBalanceDate())));
            if (!stored.isEmpty()) {
                // Copying the stored id makes the later save update that row; if several rows
                // match, the first one returned is used.
                balance.setId(stored.get(0).getId());
            }
        }
        mapper.save(balances);
    }
}

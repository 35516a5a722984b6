/*
 * Reads and writes statement details through a ModelRowMapper bound to the detail entity.
 * queryDetail filters by customer, account, currency and an inclusive txDate range, sorted by
 * tx_date. save matches each detail to a stored row before saving.
 */
package kd.ebg.aqap.proxy.oversea.repository;

import java.time.LocalDate;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;

import org.springframework.stereotype.Component;

/**
 * 境外银行对账单明细（实体 aqap_oversea_detail，列名为字段名的下划线形式）
 */
@Component
public class OverseaDetailRepository {

    private final ModelRowMapper<OverseaDetail> mapper = new ModelRowMapper<>(OverseaDetail.class, "aqap_oversea_detail");

    /**
     * 客户某账号某币别在交易日期区间（含两端）内的明细，按交易日期、入库先后排列
     */
    public List<OverseaDetail> queryDetail(String customId, LocalDate startDate, LocalDate endDate, String accNo, String currency) {
        // Both dates are converted with ModelRowMapper.toDate; for example, 1 to 31 March returns
        // details dated on either day as well as those between.
        return mapper.query("tx_date", QFilter.of("custom_id=? and number=? and currency=? and tx_date>=? and tx_date<=?", customId, accNo,
                currency, ModelRowMapper.toDate(startDate), ModelRowMapper.toDate(endDate)));
    }

    /**
     * 保存明细：同一客户同一账号下 detail_no 相同的明细是同一笔，改写原行
     */
    public synchronized void save(List<OverseaDetail> details) {
        // The lookup runs once per detail, so saving n details costs n queries before the one
        // batch save; synchronized keeps these lookups and the save together within one JVM.
        for (OverseaDetail detail : details) {
            List<OverseaDetail> stored = mapper.query(QFilter.of("custom_id=? and number=? and detail_no=?", detail.getCustomId(),
                    detail.getNumber(), detail.getDetail_no()));
            if (!stored.isEmpty()) {
                // The copied id makes the save update the stored row; if several rows match, the
                // first one returned is used.
                detail.setId(stored.get(0).getId());
            }
        }
        mapper.save(details);
    }
}

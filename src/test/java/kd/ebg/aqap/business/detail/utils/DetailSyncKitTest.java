/*
 * Stores day records for one account and checks which days in a six-day range getSyncDates still
 * returns, and how getSyncPeriods merges those days into runs of consecutive dates. Each test
 * starts the bean factory and a request context and afterwards clears the in-memory store and the
 * context, so records do not carry over between tests.
 */
package kd.ebg.aqap.business.detail.utils;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.ORM;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.BeanFactory;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DetailSyncKitTest {

    private static final LocalDate DAY = LocalDate.of(2024, 3, 1);

    @Before
    public void start() {
        BeanFactory.getInstance().init();
        EBContext.setContext(new EBContext());
    }

    @After
    public void clearStore() {
        ORM.clear();
        EBContext.destroy();
    }

    /**
     * Builds a record for account 6222 in CNY for customer T1, dated plusDays after DAY, with the
     * given enable flag, sync count and completion mark.
     */
    private static DetailSyncRecord record(int plusDays, int enable, int syncCount, String completed) {
        DetailSyncRecord r = new DetailSyncRecord();
        r.setCustomID("T1");
        r.setAccNo("6222");
        r.setCurrency("CNY");
        r.setSyncDate(DAY.plusDays(plusDays));
        r.setEnable(enable);
        r.setSyncCount(syncCount);
        r.setIsCompleted(completed);
        return r;
    }

    @Test
    public void daysNotYetSyncedAreMergedIntoPeriods() {
        SpringContextUtil.getBean(DetailSyncRecordRepository.class).saveAll(Arrays.asList(
                record(1, 0, 3, CosmicConstants.DETAIL_RECORD_IS_COMPLETED),    // queried the maximum times: skipped
                record(2, 1, 1, CosmicConstants.DETAIL_RECORD_NOT_COMPLETED),   // never completed: queried again
                record(3, 1, 1, CosmicConstants.DETAIL_RECORD_IS_COMPLETED),    // done: skipped
                record(4, 0, 1, CosmicConstants.DETAIL_RECORD_IS_COMPLETED)));  // below the maximum: queried
        DetailSyncKit kit = SpringContextUtil.getBean(DetailSyncKit.class);

        List<LocalDate> dates = kit.getSyncDates("6222", DAY, DAY.plusDays(5), false, "CNY", "T1");
        // Days without a record (DAY and DAY+5) are returned along with DAY+2 and DAY+4, while
        // DAY+1 and DAY+3 drop out.
        assertEquals(Arrays.asList(DAY, DAY.plusDays(2), DAY.plusDays(4), DAY.plusDays(5)), dates);

        // The four dates merge into [DAY], [DAY+2] and [DAY+4..DAY+5], because only DAY+4 and
        // DAY+5 are adjacent.
        List<SyncPeriod> periods = kit.getSyncPeriods("6222", DAY, DAY.plusDays(5), false, "CNY", "T1");
        assertEquals(3, periods.size());
        assertEquals(DAY, periods.get(0).getStartDate());
        assertEquals(DAY, periods.get(0).getEndDate());
        assertEquals(DAY.plusDays(4), periods.get(2).getStartDate());
        assertEquals(DAY.plusDays(5), periods.get(2).getEndDate());
    }
}

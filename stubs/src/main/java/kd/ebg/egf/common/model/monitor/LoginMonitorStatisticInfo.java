// Stand-in for the EBG framework's (kd.ebg.egf) statistic of one front machine in one hour: requests, blocked requests
// and their times (ms), and the rates.
package kd.ebg.egf.common.model.monitor;

import java.math.BigDecimal;

public class LoginMonitorStatisticInfo {

    private String timeSlot;
    private Integer totalCount = 0;
    private Integer blockCount = 0;
    private Long totalBlockTime = 0L;
    private Long totalProcessTime = 0L;

    public String getTimeSlot() { return timeSlot; }
    public void setTimeSlot(String timeSlot) { this.timeSlot = timeSlot; }
    public Integer getTotalCount() { return totalCount; }
    public void setTotalCount(Integer totalCount) { this.totalCount = totalCount; }
    public Integer getBlockCount() { return blockCount; }
    public void setBlockCount(Integer blockCount) { this.blockCount = blockCount; }
    public Long getTotalBlockTime() { return totalBlockTime; }
    public void setTotalBlockTime(Long totalBlockTime) { this.totalBlockTime = totalBlockTime; }
    public Long getTotalProcessTime() { return totalProcessTime; }
    public void setTotalProcessTime(Long totalProcessTime) { this.totalProcessTime = totalProcessTime; }

    /** Blocked requests per request, in percent. */
    public BigDecimal getBlockRate() {
        return totalCount == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(blockCount * 100L).divide(BigDecimal.valueOf(totalCount), 2, BigDecimal.ROUND_HALF_UP);
    }

    /** Processing time per hour, in percent. */
    public BigDecimal getProcessRate() {
        return BigDecimal.valueOf(totalProcessTime * 100L).divide(BigDecimal.valueOf(3600000L), 2, BigDecimal.ROUND_HALF_UP);
    }
}

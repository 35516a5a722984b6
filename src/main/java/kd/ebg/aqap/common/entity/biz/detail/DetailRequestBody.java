/*
 * Holds the query parameters for fetching detail lines: a start and end date, a serial number,
 * extData, paging values, two flags and isKeyRepeat. It only stores values and does not check the
 * date range or the paging values.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;

public class DetailRequestBody implements Serializable {
    private String startDate;
    private String endDate;
    private String serialNo;
    private String extData;
    /**
     * pageNum and pageSize are primitive ints, so an unset value reads as 0 rather than null. A
     * reader cannot tell "not given" apart from 0.
     */
    private int pageNum;
    private int pageSize;
    /**
     * async and downloadFromBank read false when never set.
     */
    private boolean async;
    private boolean downloadFromBank;
    /**
     * isKeyRepeat is a boxed Integer, so unlike the other numeric fields it can be null. Unboxing
     * the result of getIsKeyRepeat when it is null throws a NullPointerException.
     */
    private Integer isKeyRepeat;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isDownloadFromBank() {
        return downloadFromBank;
    }

    public void setDownloadFromBank(boolean downloadFromBank) {
        this.downloadFromBank = downloadFromBank;
    }

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }
}

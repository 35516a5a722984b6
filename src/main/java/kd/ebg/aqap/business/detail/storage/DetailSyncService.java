/*
 * Caches a day's account transaction details in Cosmic cache, split into numbered pages. It also
 * keeps a page total per account and a sync timestamp that decides when details must be pulled
 * again. Writers call savePagingDetail, which filters by isKeyRepeat, splits the list with
 * getPagedDetail and stores each page under a key built from the context's customer ID, account,
 * date, currency, isKeyRepeat, page number and page size; readers rebuild the same key to fetch a
 * page. Page totals are plain strings, and the first stored value wins until removePagingTotalNum
 * deletes it. Every paging key reads EBContext, so calls need a context that carries a customer
 * ID.
 */
package kd.ebg.aqap.business.detail.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.detail.storage.atom.DetailFlag;
import kd.ebg.aqap.business.detail.storage.impl.DetailCache;
import kd.ebg.aqap.common.core.properties.EBServiceProperties;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 明细业务服务
 */
@Service
public class DetailSyncService {
    @Autowired
    private EBServiceProperties properties;

    /**
     * Stores pages as lists of JSON strings and timestamps as decimal strings.
     */
    @Autowired
    private DetailCache cache;

    /**
     * 缓存某个时间段的明细的时间信息
     *
     * @param customId
     * @param accNo
     * @param date
     */
    public void recordTodayDetailTimestamp(String customId, String accNo, String date) {
        // The key comes from DetailFlag, and isExpire rebuilds it from the same arguments, so both
        // calls must pass identical customId, accNo and date.
        String key = DetailFlag.getkey(customId, accNo, date);
        // Goes through DetailCache's long overload as a decimal string under the period prefix
        // plus key, overwriting any earlier stamp.
        cache.put("eb_detailSysncPeroid_", key, DetailFlag.getTimeStamp());
    }

    /**
     * 获取明细缓存是否过期
     *
     * @param customId
     * @param accNo
     * @param date
     * @param minutes
     * @return true: 过期了，需要重新拉取
     */
    public boolean isExpire(String customId, String accNo, String date, int minutes) {
        // Defaults to expired: a non-positive minutes, or no recorded time (getSyncTime returns 0
        // for a missing or empty value), makes the caller refetch.
        boolean result = true;
        if (minutes > 0) {
            String key = DetailFlag.getkey(customId, accNo, date);
            long syncTime = cache.getSyncTime("eb_detailSysncPeroid_", key);

            if (syncTime > 0) {//存在同步时间

                long now = System.currentTimeMillis();
                // A stamp later than now also counts as expired. Example: minutes=5 gives a 300000
                // ms window; a stamp 240000 ms old returns false, one 360000 ms old returns true,
                // and exactly 300000 returns false.
                result = now - syncTime < 0//有缓存，系统当前时间还小于缓存的时间
                        || now - syncTime > minutes * 60 * 1000;//有缓存，时间超过了 minutes
            }
        }
        return result;
    }


    /**
     * 获取缓存中的明细
     *
     * @param accNo
     * @param date
     * @param pageNum
     * @return
     */
    public List<DetailInfo> getPagingDetail(String accNo, String date, int pageNum) {
        // This key omits currency, isKeyRepeat and page size, so its form differs from the
        // six-part key that savePagingDetail writes.
        String key = genDetailPagingKey(accNo, date, pageNum);

        List<DetailInfo> result = cache.get("eb_detailPagingCache_", key);
        // A missing page comes back as an empty list rather than null, which the
        // isHavingPagingDetail overloads rely on when they call size().
        if (Objects.isNull(result)) {
            result = new ArrayList<>(1);
        }
        return result;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param pageSize
     * @return
     */
    public List<DetailInfo> getPagingDetail(String accNo, String date, int pageNum, int pageSize) {

        // Includes the page size, so the same page number cached with a different size is a
        // separate entry.
        String key = genDetailPagingKey(accNo, date, pageNum, pageSize);

        List<DetailInfo> result = cache.get("eb_detailPagingCache_", key);
        if (Objects.isNull(result)) {
            result = new ArrayList<>(1);
        }
        return result;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param isKeyRepeat
     * @param pageSize
     * @return
     */
    public List<DetailInfo> getPagingDetail(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {

        // Uses the same key form that savePagingDetail writes, so the arguments must equal those
        // used when saving, including a null isKeyRepeat.
        String key = genDetailPagingKey(accNo, date, currency, isKeyRepeat, pageNum, pageSize);

        List<DetailInfo> result = cache.get("eb_detailPagingCache_", key);
        if (Objects.isNull(result)) {
            result = new ArrayList<>(1);
        }
        return result;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @return
     */
    public boolean isHavingPagingDetail(String accNo, String date, int pageNum) {
        // True only when the page is cached with at least one detail; a page saved as an empty
        // list reads as absent.
        return getPagingDetail(accNo, date, pageNum).size() > 0;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param pageSize
     * @return
     */
    public boolean isHavingPagingDetail(String accNo, String date, int pageNum, int pageSize) {
        return getPagingDetail(accNo, date, pageNum, pageSize).size() > 0;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param currency
     * @param isKeyRepeat
     * @param pageSize
     * @return
     */
    public boolean isHavingPagingDetail(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {
        return getPagingDetail(accNo, date, currency, isKeyRepeat, pageNum, pageSize).size() > 0;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @return
     */
    private String genDetailPagingKey(String accNo, String date, int pageNum) {
        // Example: customer C1, account 6222, date D and page 2 give
        // "eb_todayDetail_C1_6222_D_page_2".
        return "eb_todayDetail_" + EBContext.getContext().getCustomID() + "_" + accNo + "_" + date + "_page_" + pageNum;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param pageSize
     * @return
     */
    private String genDetailPagingKey(String accNo, String date, int pageNum, int pageSize) {
        return "eb_todayDetail_" + EBContext.getContext().getCustomID() + "_" + accNo + "_"
                + date + "_page_" + pageNum + "_size_" + pageSize;
    }

    /**
     * @param accNo
     * @param date
     * @param pageNum
     * @param pageSize
     * @param isKeyRepeat
     * @return
     */
    private String genDetailPagingKey(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {
        // A null isKeyRepeat becomes an empty segment, as in "..._CNY__page_1_size_50", distinct
        // from any numeric value; a null currency is concatenated as the text "null".
        String isKeyRepeatStr = "";
        if (isKeyRepeat != null) {
            isKeyRepeatStr = String.valueOf(isKeyRepeat);
        }
        return "eb_todayDetail_" + EBContext.getContext().getCustomID() + "_" + accNo + "_"
                + date + "_" + currency + "_" + isKeyRepeatStr + "_page_" + pageNum + "_size_" + pageSize;
    }

    /**
     * 保存缓存的数据
     *
     * @param detailInfos
     * @param accNo
     * @param date
     * @param pageSize
     * @param isKeyRepeat
     */
    public void savePagingDetail(List<DetailInfo> detailInfos, String accNo, String date, String currency, int pageSize, Integer isKeyRepeat) {

        // With a non-null flag, only details whose getIsKeyRepeat equals it are kept, so each flag
        // value gets its own set of pages; a null flag keeps every detail.
        if (isKeyRepeat != null) {
            //只保留isKeyRepeat相同的流水
            detailInfos = detailInfos.stream().filter(d -> isKeyRepeat.equals(d.getIsKeyRepeat())).collect(Collectors.toList());
        }
        // Page numbers start at 1; an empty list yields no pages, and nothing is written.
        Map<Integer, List<DetailInfo>> groupedMap = this.getPagedDetail(detailInfos, pageSize);//将流水分页
        for (Map.Entry<Integer, List<DetailInfo>> entry : groupedMap.entrySet()) {

            List<DetailInfo> groupedDetails = entry.getValue();
            String cacheKey = genDetailPagingKey(accNo, date, currency, isKeyRepeat, entry.getKey(), pageSize);

            // Clears any earlier list under the key before writing, so the page holds only the
            // details from this call.
            cache.remove("eb_detailPagingCache_", cacheKey);//缓存已经存在，要先删除
            cache.put("eb_detailPagingCache_", cacheKey, groupedDetails);//以accNo，date，currency，isKeyRepeat，pageNum，pageSize作为键，以一页的明细作为值

        }
    }

    /**
     * 保存明细的总页数，缓存中已存在时返回缓存中的值
     *
     * @param accNo    账号
     * @param date     日期
     * @param totalNum 总页数
     * @return 总页数
     */
    public int savePagingTotalNum(String accNo, String date, int totalNum) {
        int result = totalNum;
        //1. 取到分页
        String cacheKey = genPagingTotalKey(accNo, date);
        // The stored key is the paging prefix followed by the full "eb_todayDetail_..._totalNum"
        // key.
        String key = "eb_detailPagingCache_" + cacheKey;
        // If a total is already cached, it wins and the passed totalNum is ignored; callers must
        // call removePagingTotalNum first to replace it. Example: with "3" cached, a call passing
        // 5 returns 3.
        if (CosmicCache.contains(key)) {
            return Integer.parseInt(CosmicCache.get(key));
        } else {
            CosmicCache.put(key, String.valueOf(result));
        }
        return result;
    }

    /**
     * @param accNo
     * @param date
     * @param currency
     * @param totalNum
     * @param isKeyRepeat
     * @return
     */
    public int savePagingTotalNum(String accNo, String date, String currency, int totalNum, Integer isKeyRepeat) {
        int result = totalNum;
        //1. 取到分页
        String cacheKey = genPagingTotalKey(accNo, date, currency, isKeyRepeat);
        String key = "eb_detailPagingCache_" + cacheKey;
        // Same first-writer-wins rule, with the key also holding currency and isKeyRepeat.
        if (CosmicCache.contains(key)) {
            return Integer.parseInt(CosmicCache.get(key));
        } else {
            CosmicCache.put(key, String.valueOf(result));
        }
        return result;
    }

    /**
     * Deletes the two-argument total so that the next savePagingTotalNum stores a fresh value.
     */
    public void removePagingTotalNum(String accNo, String date) {
        String cacheKey = genPagingTotalKey(accNo, date);
        CosmicCache.delete("eb_detailPagingCache_" + cacheKey);
    }

    /**
     * @param accNo
     * @param date
     * @param currecny
     * @param isKeyRepeat
     */
    public void removePagingTotalNum(String accNo, String date, String currecny, Integer isKeyRepeat) {
        String cacheKey = genPagingTotalKey(accNo, date, currecny, isKeyRepeat);
        CosmicCache.delete("eb_detailPagingCache_" + cacheKey);
    }

    /**
     * 获取分页总数
     *
     * @param accNo 用户账号
     * @param date  日期
     * @return 总页数
     */
    public Integer getPagingTotalNum(String accNo, String date) {
        String cacheKey = genPagingTotalKey(accNo, date);
        String totalNum = CosmicCache.get("eb_detailPagingCache_" + cacheKey);
        // A missing or empty total reads as 0; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        if (StringUtils.isEmpty(totalNum)) {
            return 0;
        }
        return Integer.parseInt(totalNum);
    }

    /**
     * @param accNo
     * @param date
     * @param currency
     * @param isKeyRepeat
     * @return
     */
    public Integer getPagingTotalNum(String accNo, String date, String currency, Integer isKeyRepeat) {
        String cacheKey = genPagingTotalKey(accNo, date, currency, isKeyRepeat);
        String totalNum = CosmicCache.get("eb_detailPagingCache_" + cacheKey);
        if (StringUtils.isEmpty(totalNum)) {
            return 0;
        }
        return Integer.parseInt(totalNum);
    }

    /**
     * @param accNo
     * @param date
     * @return
     */
    private String genPagingTotalKey(String accNo, String date) {
        // Ends in "_totalNum" where page keys carry "_page_", so totals and pages for the same
        // account and date are stored apart.
        return new StringBuilder().append("eb_todayDetail_").append(EBContext.getContext().getCustomID()).append("_")
                .append(accNo).append("_").append(date).append("_").append("totalNum").toString();
    }

    /**
     * @param accNo
     * @param date
     * @param currency
     * @param isKeyRepeat
     * @return
     */
    private String genPagingTotalKey(String accNo, String date, String currency, Integer isKeyRepeat) {
        String isKeyRepeatStr = "";
        // As with page keys, a null isKeyRepeat leaves an empty segment.
        if (isKeyRepeat != null) {
            isKeyRepeatStr = String.valueOf(isKeyRepeat);
        }
        return new StringBuilder().append("eb_todayDetail_").append(EBContext.getContext().getCustomID()).append("_")
                .append(accNo).append("_").append(date).append("_").append(currency).append("_").append(isKeyRepeatStr)
                .append("_").append("totalNum").toString();
    }

    /**
     * 批量拿取所得到的数据进行分页
     *
     * @param detailInfos 明细数据
     * @param pageSize    每页条数
     * @return 按页码保存的map
     */
    public Map<Integer, List<DetailInfo>> getPagedDetail(List<DetailInfo> detailInfos, int pageSize) {

        // The map is keyed by page number; a HashMap does not iterate in page order.
        Map<Integer, List<DetailInfo>> groupedMap = new HashMap<>(16);
        // count is the number of items in temp. A page is flushed only when the next item arrives
        // and the page is already full, so the last page is stored by the check after the loop.
        int pageNum = 1, count = 0;
        List<DetailInfo> temp = new ArrayList<>(1);
        // Example: five details with pageSize 2 give {1=[a,b], 2=[c,d], 3=[e]}; input order is
        // kept within and across pages.
        for (DetailInfo info : detailInfos) {
            if (count < pageSize) {
                temp.add(info);
            } else {
                groupedMap.put(pageNum, temp);
                temp = new ArrayList<>(1);
                temp.add(info);
                count = 0;
                pageNum++;
            }
            count++;
        }
        if (!temp.isEmpty()) {
            groupedMap.put(pageNum, temp);
        }

        return groupedMap;
    }

}

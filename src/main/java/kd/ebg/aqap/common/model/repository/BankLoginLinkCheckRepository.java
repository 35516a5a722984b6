/*
 * Reads and writes "aqap_login_link_check" rows, each recording one link check of a bank login for
 * a custom ID, and converts them to and from LoginLinkCheckInfo. The query methods build a QFilter
 * from custom_id, bank_login_id and inclusive bounds on update_time or notify_time. They run it
 * through QueryServiceHelper or BusinessDataServiceHelper and turn each row into an info object
 * with the private transFormat(DynamicObject). save goes the other way through
 * transFormat(LoginLinkCheckInfo). The entity key and column list are shared fields used by the
 * queries, and no call order is required between methods.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageImpl;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.model.monitor.LoginLinkCheckInfo;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class BankLoginLinkCheckRepository {

    /**
     * Entity name used by every query, load, save and delete here; it is package-private and not
     * final, so code in the same package could reassign it.
     */
    String ENTITY_KEY = "aqap_login_link_check";
    /**
     * Lists every column that transFormat(DynamicObject) reads from a row.
     */
    String PROPERTIES = "custom_id,bank_version_id,bank_login_id,update_time,type,status,message,notify_time";

    /**
     * 根据租户ID、银行登录信息ID 和查询时间   加载银企联通检查信息数据
     *
     * @param customID     企业ID
     * @param bankLoginID  银行登录信息id
     * @param startTime    查询开始时间
     * @param endTime      查询结束时间
     * @return  List<LoginLinkCheckInfo>
     */
    public List<LoginLinkCheckInfo> findByCustomIDAndLoginAndSearchTime(String customID, String bankLoginID,
                                                                        LocalDateTime startTime, LocalDateTime endTime) {
        List<LoginLinkCheckInfo> list = new ArrayList<>(16);
        // Both time bounds are inclusive, so a row stamped exactly at startTime or endTime is
        // returned.
        QFilter filter = QFilter.of("custom_id=? and bank_login_id=? and update_time >= ? and update_time <= ?",
                customID, bankLoginID, startTime, endTime);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_KEY,
                PROPERTIES, filter.toArray());
        // A null query result yields an empty list, so callers never receive null.
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                list.add(transFormat(dynamicObject));
            }
        }
        return list;
    }

    /**
     * 根据租户ID  加载银企联通检查信息数据
     *
     * @param customID     企业ID
     * @param startTime    查询开始时间
     * @param endTime      查询结束时间
     * @return  List<LoginLinkCheckInfo>
     */
    public List<LoginLinkCheckInfo> findByCustomIDAndSearchTime(String customID,
                                                                LocalDateTime startTime,
                                                                LocalDateTime endTime) {
        List<LoginLinkCheckInfo> list = new ArrayList<>();
        // Same as the method above but across all bank logins of the custom ID; no sort order is
        // requested, so rows come back in whatever order the query returns.
        QFilter filter = QFilter.of("custom_id=?  and update_time >= ? and update_time <= ?", customID, startTime, endTime);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_KEY, PROPERTIES, filter.toArray());
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                list.add(transFormat(dynamicObject));
            }
        }
        return list;
    }

    /**
     * 查询一天内各银行登录信息的银企联通检查记录
     *
     * @param customID 企业ID
     * @return map<银行登录信息ID, 检查记录>
     */
    public Map<String, List<LoginLinkCheckInfo>> findLastState(String customID) {
        Map<String, List<LoginLinkCheckInfo>> map = new HashMap<>(16);
        Date now = new Date();
        // Only rows with update_time at or after the cutoff from DateUtil.getLastDay(now, 1) are
        // read, newest first.
        QFilter filter = QFilter.of("custom_id=? and update_time >= ?", customID, DateUtil.getLastDay(now, 1));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_KEY, PROPERTIES, filter.toArray(), "update_time desc");
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String bankLoginID = dynamicObject.getString("bank_login_id");
                List<LoginLinkCheckInfo> list;
                // The first row seen for a bank login creates its list; later rows for that login
                // append to it.
                if (map.containsKey(bankLoginID)) {
                    list = map.get(bankLoginID);
                } else {
                    list = new ArrayList<>(16);
                    map.put(bankLoginID, list);
                }
                list.add(transFormat(dynamicObject));
                // Sorting after every add leaves each list in LoginLinkCheckInfo's natural order,
                // so that order, not the update_time desc query order, decides the final order of
                // each list.
                Collections.sort(list);
            }
        }
        return map;
    }

    /**
     * 查询一天内最近一次银企联通检查记录
     *
     * @param customID,bankloginId
     * @return list
     */
    public List<LoginLinkCheckInfo> findLastState(String customID, String bankLoginId) {
        Date now = new Date();
        List<LoginLinkCheckInfo> list = new ArrayList<>();
        QFilter filter = QFilter.of("custom_id=?  and bank_login_id=? and update_time >= ?",
                customID, bankLoginId, DateUtil.getLastDay(now, 1));
        // The trailing 1 limits the query to a single row, so the list holds at most the newest
        // check since the cutoff and is empty when there is none.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_KEY, PROPERTIES, filter.toArray(),
                "update_time desc", 1);
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                list.add(transFormat(dynamicObject));
            }
        }
        return list;
    }

    /**
     * @param pageRequest 分页信息,必须传入
     * @return page
     */
    public Page<LoginLinkCheckInfo> findByStateAndSearchTime(String customID,
                                                             final String bankLoginID,
                                                             final String state,
                                                             final LocalDateTime startTime,
                                                             final LocalDateTime endTime,
                                                             final Pageable pageRequest) {

        // pageRequest is dereferenced at once, so a null argument fails here before any query
        // runs.
        final int pageNumber = pageRequest.getPageNumber();
        final int pageSize = pageRequest.getPageSize();
        PageImpl impl = new PageImpl();
        List<LoginLinkCheckInfo> loginLinkCheckInfos = new ArrayList<>(1);
        StringBuilder condition;
        DynamicObject[] dynamicObjects;
        QFilter filter;
        // An empty state drops the status condition, so every status in the time window matches.
        if (StringUtils.isNotEmpty(state)) {// 有状态信息
            condition = new StringBuilder("custom_id=? and bank_login_id=? and status=? and update_time>=? and update_time<=?");
            filter = QFilter.of(condition.toString(), customID, bankLoginID, state, startTime, endTime);
        } else {
            condition = new StringBuilder("custom_id=? and bank_login_id=? and update_time>=? and update_time<=?");
            filter = QFilter.of(condition.toString(), customID, bankLoginID, startTime, endTime);
        }

        // Loads only the requested page of rows, newest first, while the query below counts all
        // matches for the page total.
        dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY, PROPERTIES, filter.toArray(), "update_time desc", pageNumber, pageSize);
        // Selects just ids under the same filter so that the total can be counted without loading
        // whole rows.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), ENTITY_KEY, "id", filter.toArray(), "");
        try {
            // When load returns null the method falls through and returns the empty PageImpl
            // created above.
            if (dynamicObjects != null) {
                for (int i = 0; i < dynamicObjects.length; i++) {
                    loginLinkCheckInfos.add(transFormat(dynamicObjects[i]));
                }
                long total = ds.count("id", false);
                impl = new PageImpl(loginLinkCheckInfos, pageRequest, total);
                return impl;
            }
        } finally {
            // The DataSet is closed here even when the page is returned from inside the try.
            ds.close();
        }

        return impl;
    }

    /**
     * 某个租户某个银行登录信息在过去30分钟内有没有告警
     *
     * @param customID
     * @param bankLoginID
     */
    public boolean isHasAlertIn30Min(String customID, String bankLoginID) {
        // Fixed 30-minute window; see isHasAlertInMin for how it is applied.
        return isHasAlertInMin(customID, bankLoginID, 30L);
    }

    /**
     * 某个租户某个银行登录信息在过去几分钟内有没有告警
     *
     * @param customID
     * @param bankLoginID
     * @param min 分钟数
     */
    public boolean isHasAlertInMin(String customID, String bankLoginID, long min) {
        // Window is [now − min, now] on notify_time; for example min = 30 at 10:00 matches notify
        // times from 9:30 to 10:00. Two separate now() calls make endTime a moment later than the
        // base of startTime.
        LocalDateTime startTime = LocalDateTime.now().minusMinutes(min);
        LocalDateTime endTime = LocalDateTime.now();
        QFilter filter = QFilter.of("custom_id=? and bank_login_id=? and notify_time >= ? and notify_time <= ?", customID, bankLoginID, startTime, endTime);
        return QueryServiceHelper.exists(ENTITY_KEY, filter.toArray());
    }


    /**
     * 判断某个租户某个银行登录信息在一段时间内是否检查过银企联
     *
     * @param customID,bankLoginID, startTime, endTime
     * @return bool
     */
    public boolean isHasChecked(String customID, String bankLoginID,
                                LocalDateTime startTime,
                                LocalDateTime endTime) {
        // Same inclusive window test as isHasAlertInMin, but on update_time and with caller-given
        // bounds.
        QFilter filter = QFilter.of("custom_id=? and bank_login_id=? and update_time >= ? and update_time <= ?", customID, bankLoginID, startTime, endTime);
        return QueryServiceHelper.exists(ENTITY_KEY, filter.toArray());
    }

    public void save(LoginLinkCheckInfo info) {
        // A fresh entity object is built for every call, so each save adds a new row instead of
        // updating an existing one.
        DynamicObject dynamicObject = transFormat(info);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 删除历史银企联通检查信息
     *
     * @param historyDays:历史多少天
     */
    public void deleteHistory(final int historyDays) {
        // Cutoff is now minus historyDays; with 7, every row with update_time at or before seven
        // days ago is deleted, for all custom IDs.
        final LocalDateTime historyTime = LocalDateTime.now().minusDays(historyDays);
        final QFilter filter = QFilter.of("update_time <= ?", historyTime);
        // The existence check skips the delete call when no row is old enough.
        if (QueryServiceHelper.exists(ENTITY_KEY, filter.toArray())) {
            DeleteServiceHelper.delete(ENTITY_KEY, filter.toArray());
        }
    }


    private DynamicObject transFormat(LoginLinkCheckInfo info) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY);
        dynamicObject.set("custom_id", info.getCustomID());
        dynamicObject.set("bank_version_id", info.getBankVersionID());
        dynamicObject.set("bank_login_id", info.getBankLoginID());
        // getUpdateTime must not be null; the LocalDateTime is read in the system default zone to
        // get the stored Date.
        dynamicObject.set("update_time", Date.from(info.getUpdateTime().atZone(ZoneId.systemDefault()).toInstant()));
        // The raw type is stored as given, while the reader turns "active" and "passive" into
        // display labels, so values differ between the two directions.
        dynamicObject.set("type", info.getType());
        dynamicObject.set("status", info.getStatus());
        // The message is cut by StringUtils.substringChinese with "UTF-8" and a limit of 500
        // before storing.
        String message = StringUtils.substringChinese(info.getMessage(), "UTF-8", 500);
        dynamicObject.set("message", message);
        // A null notify time leaves the column unset, so the row records no notification.
        if (info.getNotifyTime() != null) {
            dynamicObject.set("notify_time", Date.from(info.getNotifyTime().atZone(ZoneId.systemDefault()).toInstant()));
        }
        return dynamicObject;
    }

    private LoginLinkCheckInfo transFormat(DynamicObject dynamicObject) {
        LoginLinkCheckInfo info = new LoginLinkCheckInfo();
        info.setCustomID(dynamicObject.getString("custom_id"));
        info.setBankLoginID(dynamicObject.getString("bank_login_id"));
        info.setBankVersionID(dynamicObject.getString("bank_version_id"));
        info.setMessage(dynamicObject.getString("message"));
        info.setStatus(dynamicObject.getString("status"));

        String type = dynamicObject.getString("type");
        // Matching ignores case; any other value, including null, becomes "-".
        if ("active".equalsIgnoreCase(type)) {
            info.setType(ResManager.loadKDString("主动检测", "BankLoginLinkCheckRepository_0", "ebg-aqap-common", new Object[0]));
        } else if ("passive".equalsIgnoreCase(type)) {
            info.setType(ResManager.loadKDString("业务请求", "BankLoginLinkCheckRepository_1", "ebg-aqap-common", new Object[0]));
        } else {
            info.setType("-");
        }
        //updateTime
        if (StringUtils.isEmpty(dynamicObject.getString("update_time"))) {
            // A row with no update_time gets the current time, so the field is never null.
            info.setUpdateTime(LocalDateTime.now());
        } else {
            info.setUpdateTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("update_time")));
        }

        //notifyTime
        if (StringUtils.isEmpty(dynamicObject.getString("notify_time"))) {
            // A missing notify time becomes a time 100 years in the past, so callers never see
            // null and the value lies far before any real notification.
            info.setNotifyTime(LocalDateTime.now().minusYears(100));
        } else {
            info.setNotifyTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("notify_time")));
        }
        return info;
    }

    /**
     * get bloginNotice Per Day
     *
     * @param customID,bankLoginID
     * @return int
     */
    public int getBLoginNoticeNum(String customID, String bankLoginID) {
        int count = 0;
        LocalDateTime startTime;
        LocalDateTime endTime;
        LocalDateTime now = LocalDateTime.now();
        // The window starts at midnight of today and ends now; at 14:15 it covers notifications
        // from 00:00 to 14:15.
        startTime = LocalDateTime.of(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), 0, 0, 0);
        endTime = LocalDateTime.now();
        QFilter filter = QFilter.of("custom_id=? and bank_login_id=? and notify_time >= ? and notify_time <= ?", customID, bankLoginID, startTime, endTime);
        // Every matching row is fetched and the count is its size; a null result leaves the count
        // at 0.
        DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_KEY, PROPERTIES, filter.toArray());
        if (collection != null) {
            count = collection.size();
        }
        return count;
    }
}

/*
 * Scheduled check that every account under each non-deleted front-end login of the current tenant
 * has a detail sync record for every day of a configured window, and sends an SMS alert when some
 * do not. execute checks two switches, turns the scope setting into a start and end date and calls
 * init. init walks the logins and then their accounts, queues a not-completed record for each
 * missing day, saves those per login and totals the gaps. sendMsg then builds the text, sends it
 * to the number read by getPhone, and stores an alert record.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.AlertMessageRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class DetailCompletionCheckAndSendMsgScheduleJob extends AbstractTask {


	private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompletionCheckAndSendMsgScheduleJob.class);
	/**
	 * The services and repositories are looked up from the Spring context when the job object is
	 * constructed, so the context must be ready by then.
	 */
	private BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
	private BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);
	private DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
	private AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
	/**
	 * Signature passed to the SMS sender; it is also wrapped in 【】 in front of the stored alert
	 * text.
	 */
	private final String signature = ResManager.loadKDString("示例服务平台", "DetailCompletionCheckAndSendMsgScheduleJob_0", "ebg-aqap-business");

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		// These MDC keys tag later log lines on this thread as scheduled work, and the second key
		// carries whether schedule logging is on.
		MDC.put("schedule", "true");
		MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
		if (!BusinessPropertyConfig.isOpenDetailCompletionCheckSwitch()) {
			logger.info("当前未开启交易明细完整性检查功能");
			return;
		}
		logger.info("交易明细完整度检查及信息发送调度任务开始");
		long start = System.currentTimeMillis();
		//标记非支付通道是否可用
		boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
		if (!isPaymentAllowed) {
			logger.info("非支付通道为关闭状态，不允许进行交易明细查询");
		} else {
			String scope = BusinessPropertyConfig.getDetailCompletionCheckScope();
			if (StringUtils.isEmpty(scope)){
				logger.info("交易明细完整性检查时间范围为空，");
				return;
			}
			//拆分范围
			String[] scopes = scope.split(",");
			Date now = new Date();
			Date startDate = null;
			Date endDate = null;
			// scopes[0] and scopes[1] are day offsets from now, and the end offset gets one extra
			// day. A scope without a comma, or with non-numeric parts, throws during parsing. Only
			// dates computed before the failure keep a value, so init can receive one or two
			// nulls.
			try {
				//计算开始日期和结束日期
				startDate = DateUtil.preDay(now, Integer.parseInt(scopes[0]));
				endDate = DateUtil.preDay(now, Integer.parseInt(scopes[1]) + 1);
			}
			//若范围配置格式有误，则未能计算的日期保持为null
			catch (Exception ex){
				logger.info("交易明细完整性检查时间范围格式有误{}",ex.getMessage());
			}
			//校验record记录，补齐record表中未记录的信息，并将未完整的记录发送到指定手机号
			init(startDate,endDate);
			logger.info("交易明细完整度检查及信息发送调度任务，检查日期为{}至{}",startDate,endDate);
		}
		long end = System.currentTimeMillis();
		logger.info("交易明细完整度检查及及信息发送调度任务结束，耗时{}毫秒", end - start);
	}

	public void init(Date startDate, Date endDate) {
		//获取全部未删除的前置机，准备进行遍历校验
		List<BankLogin> bankLogins = bankLoginService.getNotDeleteByCustomId(RequestContext.get().getTenantId());
		if (CollectionUtil.isNotEmpty(bankLogins)) {
			logger.info("获取未删除前置机{}个", bankLogins.size());
			// Both bounds are converted once and reused as the inclusive query range for every
			// account.
			LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
			LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
			//非完整记录数
			int count = 0;
			//非完整记录日期集合
			Set<LocalDate> notCompDate = new HashSet<>(16);
			// count and notCompDate accumulate over all logins and accounts, so one day missing
			// for three accounts adds 3 to count but only one entry to notCompDate.
			for (BankLogin bankLogin : bankLogins) {
				String bankLoginId = bankLogin.getKey().getBankLoginId();
				//查找当前租户及前置机下的全部未删除账号
				List<BankAcnt> bankAcnts = bankAcntService.getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginId, RequestContext.get().getTenantId());
				if (CollectionUtil.isEmpty(bankAcnts)) {
					logger.info("前置机{}下账号为空，跳过本次循环", bankLoginId);
					continue;
				}
				// Created fresh for each login, so each saveAll carries only that login's gaps.
				List<DetailSyncRecord> insertDetailSyncRecord = new ArrayList<>(16);
				for (BankAcnt bankAcnt : bankAcnts) {
					//遍历全部账号记录，判断是否存在范围内的记录，若不存在则进行记录补充插入
					//查询数据库中对应存在的record记录
					List<DetailSyncRecord> records = detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(bankAcnt.getCustomID(), bankAcnt.getAccNo(), bankAcnt.getCurrency(), startLocalDate, endLocalDate);
					// temp is rebuilt from startDate for each account and walks forward one day at
					// a time.
					LocalDate temp = LocalDateUtil.date2LocalDate(startDate);
					Set<LocalDate> recordDate = new HashSet<>(16);
					//若存在record记录
					if (records != null && records.size() > 0) {
						for (DetailSyncRecord record : records) {
							recordDate.add(record.getSyncDate());
							//若存在未完整的record记录
							if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted())) {
								count++;
								notCompDate.add(record.getSyncDate());
							}
						}
					}
					//校验record记录中缺少的日期的记录，将所有缺失的记录添加到预插入record记录集合中
					while (temp.isBefore(endLocalDate) || temp.isEqual(endLocalDate)) {
						if (!recordDate.contains(temp)) {
							count++;
							notCompDate.add(temp);
							// New records carry zero in their numeric fields and the not-completed
							// flag, so a later run finds them as existing but incomplete and
							// counts them in the branch above.
							insertDetailSyncRecord.add(new DetailSyncRecord(
									bankAcnt.getCustomID(), bankAcnt.getAccNo(),
									bankAcnt.getBankName(), 0, 0, 0, temp, bankAcnt.getCurrency(), 0,
									CosmicConstants.DETAIL_RECORD_NOT_COMPLETED));
							logger.info("前置机{}下账号{}于日期{}币别{}不存在record记录，添加到预插入集合中", bankLoginId, bankAcnt.getAccNo(), temp.toString(), bankAcnt.getCurrency());
						}
						temp = temp.plusDays(1);
					}
				}
				if (CollectionUtil.isNotEmpty(insertDetailSyncRecord)){
					//前置机下全部账号的缺失记录一次性插入后再进入下个循环
					try {
						logger.info("前置机{}获取未插入record记录{}条", bankLoginId, insertDetailSyncRecord.size());
						// A failed save is logged and the loop moves on to the next login; its
						// gaps stay in count and are still reported.
						detailSyncRecordRepository.saveAll(insertDetailSyncRecord);
						logger.info("前置机{}成功插入record记录{}条", bankLoginId, insertDetailSyncRecord.size());
					}catch (Exception ex){
						logger.error("前置机插入record记录失败", ex);
					}
				}
			}
			//保证全部前置机访问完成后发送信息
			sendMsg(count, notCompDate);
		} else {
			logger.info("当前不存在未删除的前置机列表，跳过本次任务");
		}
	}


	/**
	 * 检测到数据库处理完毕后进行信息发送
	 *
	 * @param count       非完整记录数
	 * @param notCompDate 非完整记录日期集合
	 */
	public void sendMsg(int count, Set<LocalDate> notCompDate) {
		// count and the date set are filled together in init, so either being empty means no gap
		// was found.
		if (count > 0 && !CollectionUtil.isEmpty(notCompDate)) {
			logger.info("本次检查发现不完整的record记录{}条，涉及日期{}个", count,notCompDate.size());
			//获取手机号，若不存在则返回空字符串
			String phone = getPhone();
			if (StringUtils.isEmpty(phone)) {
				logger.info("当前未配置预警信息，跳过短信发送");
				return;
			}
			// Dates appear in HashSet iteration order, which is not sorted. A separator goes only
			// between entries. At the seventh date the suffix with the full total is appended and
			// listing stops. So ten dates show seven dates followed by 10, and exactly seven dates
			// also get the suffix.
			StringBuilder dateString = new StringBuilder();
			int i = 0;
			for (LocalDate localDate : notCompDate) {
				dateString.append(localDate.toString());
				i++;
				//若不完整日期数量过多，则后续不再展开，只显示日期总数
				if (i >= 7) {
					dateString.append(ResManager.loadKDString("等","DetailCompletionCheckAndSendMsgScheduleJob_1","ebg-aqap-business")).append(notCompDate.size()).append(ResManager.loadKDString("个日期","DetailCompletionCheckAndSendMsgScheduleJob_2","ebg-aqap-business"));
					break;
				}
				if (i < notCompDate.size()) {
					dateString.append("、");
				}
			}
			String temp = dateString.toString();
			StringBuilder message = new StringBuilder();
			// count here is the number of account-and-day gaps, not the number of distinct dates.
			message.append(ResManager.loadKDString("交易日期","DetailCompletionCheckAndSendMsgScheduleJob_3","ebg-aqap-business")).append(temp).append(ResManager.loadKDString("的","DetailCompletionCheckAndSendMsgScheduleJob_4","ebg-aqap-business")).append(count).append(ResManager.loadKDString("个银行账号*日期的交易明细下载不全，请到【查询与支付】-【账户查询】-【银企交易明细完整度检查报表】中查看详情。","DetailCompletionCheckAndSendMsgScheduleJob_5","ebg-aqap-business"));
			KDSMSSender sender = new KDSMSSender();
			// The boolean result is kept as text in the alert record whether the send succeeded or
			// not.
			boolean result = sender.sendMessage(phone, message.toString(), signature);
			StringBuilder myMsg = new StringBuilder();
			myMsg.append('【').append(signature).append('】').append(message);
			alertMessageRepository.save("5", CosmicConstants.ALERT_TYPE_MOBILE, phone, new Date(), myMsg.toString(), String.valueOf(result));
			logger.info("发送交易明细完整度监控预警信息，手机号：{}，短信内容：{}", phone, myMsg.toString());
		} else {
			logger.info("本次检查未发现不完整的record记录，不需要推送信息");
		}
	}

	/**
	 * 从页面配置信息中获取指定字段
	 *
	 * @return 手机号，如果没有配置手机号，返回空字符串
	 */
	private String getPhone() {
		// Both object_id and object_name must equal this key. Among the returned rows, the first
		// whose attr_key is phone_number supplies the number; with no such row the result is an
		// empty string.
		String objectId = "detail_early_warning_setting";
		String selectFields = "attr_key, attr_value";
		QFilter filter = QFilter.of("object_id=?  and object_name=?", objectId, objectId);
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("aqap_object_properties", selectFields, filter.toArray());
		if (dynamicObjects == null || dynamicObjects.isEmpty()){
			return "";
		}
		for (DynamicObject d : dynamicObjects) {
			if ("phone_number".equals(d.getString("attr_key"))){
				return d.getString("attr_value");
			}
		}
		return "";
	}
}

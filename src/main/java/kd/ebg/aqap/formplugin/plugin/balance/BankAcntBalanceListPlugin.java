/*
 * Lists enabled bank accounts, queries today's balance for the selected ones on demand, and opens
 * the log of the latest query. The "donothing" operation calls getBalanceResult for each account
 * and stores the balances as JSON in the page cache under "balance_<user id>_<account>". The
 * custom ListDataProvider reads these entries back and overlays them onto the rows whenever the
 * list reloads. getBalanceResult also caches the log batch, detail and bank numbers under
 * EB-prefixed keys. The "log_view" operation reads those numbers, finds the matching record
 * through getBizLog and opens its detail form in a new tab.
 */
package kd.ebg.aqap.formplugin.plugin.balance;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.esclient.LogInfo;
import kd.ebg.aqap.formplugin.plugin.util.InitComboItemUtil;
import kd.ebg.aqap.formplugin.service.biz.BizService;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

/**
 * 账号余额客户端查询及日志查看
 */

public class BankAcntBalanceListPlugin extends AbstractListPlugin implements BeforeF7SelectListener {
	/**
	 * Prefix for the cached log numbers, for example EB + "6222" + "loggerBatchNo".
	 */
	static final String EB = "eb_BankAcntBalanceListPlugin_";
	private BizService bizService = (BizService) SpringContextUtil.getBean(BizService.class);
	private BankAcntRepository bankAcntRepository = (BankAcntRepository) SpringContextUtil.getBean(BankAcntRepository.class);
	private final static String BUSINESS_BALANCE = "balance";
	  /**
	   * Fields loaded by getBizLog, which reads only id from the result.
	   */
	  private String SELECT_ALL_PROPERTIES_LIST = "id,biz_name,account,bank_version,bank_login,logger_batch_no,logger_detail_no,dt_query,logger_bank_no,logger_type,biz_seq";

	/**
	 * 动态加载筛选项银行版本
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// Each common filter column is cast to CommonFilterColumn.
		for (Iterator<FilterColumn> iterator = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator(); iterator.hasNext();) {
			FilterColumn filterColumn = iterator.next();
			CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
			String fieldName = commonFilterColumn.getFieldName();
			//银行版本
			if (fieldName.equalsIgnoreCase("group.name")) {
				List<ComboItem> bankItems = new InitComboItemUtil().initBankVersionList();
				List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
				// The existing combo items are cleared before the bank version list replaces them.
				currencyItems.clear();
				commonFilterColumn.setComboItems(bankItems);
			}
		}
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		IPageCache pageCache = this.getPageCache();
		// The anonymous provider captures this form's page cache, so it sees balances stored by
		// beforeDoOperation on later reloads.
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				// The base provider fetches the page first; cached balances are then written onto
				// those rows.
				DynamicObjectCollection dynObjs = super.getData(start, limit);
				String userID = RequestContext.get().getUid();
				for (DynamicObject dynamicObject : dynObjs) {
					// Must match the key built when storing: same user id and an account number
					// equal to the row's number field.
					String key = BUSINESS_BALANCE + "_" + userID + "_" + dynamicObject.get("number");
					String value = (String) pageCache.get(key);
					// Rows without a cached entry keep their loaded values.
					if (StringUtil.isNotNil(value)) {
						JSONObject jsonObject = JSONObject.parseObject(value);
						String currentBalance = jsonObject.getString("current_balance");
						String availableBalance = jsonObject.getString("available_balance");
						String selTime = jsonObject.getString("sel_bal_time");

						// Groups thousands and keeps at most two decimals, dropping trailing
						// zeros: 1234567.50 becomes "1,234,567.5".
						DecimalFormat df = new DecimalFormat("###,###.##");
						dynamicObject.set("current_balance", df.format(new BigDecimal(currentBalance)));
						dynamicObject.set("available_balance", df.format(new BigDecimal(availableBalance)));
						try {
							// A timestamp such as "2020-01-31T08:05:00" is parsed. If parsing
							// fails, the exception is swallowed and sel_bal_time stays as loaded.
							java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							Date date = sdf.parse(selTime);
							dynamicObject.set("sel_bal_time", date);
						} catch (ParseException e) {
						}
					}
				}
				return dynObjs;
			}
		});
	}


	@Override
	public void setFilter(SetFilterEvent e) {
		// Lists only accounts whose enable is '1'.
		e.getQFilters().add(QFilter.of("enable = '1'"));
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = ((FormOperate) args.getSource());
		// "donothing" is the key used for the balance query.
		if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
			//查询余额
			ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
			if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
				IPageCache pageCache = this.getPageCache();
				// The tenant id is passed as the customer id to both the existence check and the
				// balance query.
				String customerID = RequestContext.get().getTenantId();
				String userID = RequestContext.get().getUid();
				listSelectedRowCollection.forEach(selectedRow -> {
					String acnt = selectedRow.getNumber();
					// 检查当前列表中选择的账号是否已经被删除
					boolean isValid = bankAcntRepository.isExsist(acnt, customerID);
					if(!isValid){
						this.getView().showTipNotification(String.format(ResManager.loadKDString("检查到账号：%s，已经被删除", "BankAcntBalanceListPlugin_4", "ebg-aqap-formplugin", new Object[]{}), acnt));
						this.getView().invokeOperation("refresh");

					}else{
						// Synchronous per-account call. It returns null after showing an error,
						// and then nothing is cached.
						Balance balance = getBalanceResult(customerID, acnt);
						if (balance != null) {
							String key = BUSINESS_BALANCE + "_" + userID + "_" + acnt;
							Map<String, Object> map = new HashMap<>(16);
							map.put("current_balance", balance.getCurrentBalance());
							map.put("available_balance", balance.getAvailableBalance());
							map.put("sel_bal_time", balance.getBalanceDateTime());
							// The cache entry holds the three values later read by the data
							// provider.
							pageCache.put(key, new JSONObject(map).toJSONString());
							// Applies an expiry of 300 to the page cache after each store.
							pageCache.expireAfter(300);
							// Each successful account triggers its own refresh, so the provider
							// overlay runs once per queried account.
							this.getView().invokeOperation("refresh");
						}
					}

				});
			}

		} else if (StringUtils.equals("log_view", formOperate.getOperateKey())) {
			//日志查看
			ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
			if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
				for (ListSelectedRow row : listSelectedRowCollection) {
					String acnt = row.getNumber();
					// Written by getBalanceResult; absent until a balance query has run on this
					// page.
					String loggerBatchNo = (String) this.getPageCache().get(EB + acnt + "loggerBatchNo");
					// A null or empty batch number, including the empty string stored when the
					// response had no extra data, means no log.
					if (!StringUtils.isNotEmpty(loggerBatchNo)) {
						this.getView().showTipNotification(ResManager.loadKDString("无日志，请先查询余额。", "BankAcntBalanceListPlugin_3", "ebg-aqap-formplugin", new Object[]{}));
						this.getView().invokeOperation("refresh");
						continue;
					}

					String loggerDetailNo = (String) this.getPageCache().get(EB + acnt + "loggerDetailNo");
					String loggerBankNo = (String) this.getPageCache().get(EB + acnt + "loggerBankNo");

					Map<String, Object> params = new HashMap<>(16);
					// The log is looked up by the cached numbers with biz_name "batchBalance".
					LogInfo logInfos = getBizLog(loggerBatchNo, loggerDetailNo, loggerBankNo, "bussiness_index", "batchBalance");
					if (logInfos == null) {
						this.getView().showTipNotification(ResManager.loadKDString("日志生成中，请稍后再试。", "BankAcntBalanceListPlugin_2", "ebg-aqap-formplugin", new Object[]{}));
						this.getView().invokeOperation("refresh");
						continue;
					}

					// The operation is cancelled and the log form opened instead; selecting
					// several rows opens one tab per account with a log.
					args.setCancel(true);
					FormShowParameter showParameter = new FormShowParameter();
					showParameter.setFormId("aqap_log_detail");
					showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					// The detail form receives the log record's id.
					params.put("log_id", logInfos.getEsId());
					showParameter.setCustomParams(params);
					getView().showForm(showParameter);
				}

			}
		}

	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
	}

	/**
	 * 同步查询账户余额
	 */
	public Balance getBalanceResult(String customerID, String accNo) {
		try {
			// Old log numbers are removed first, so a query that throws leaves none and log_view
			// reports no log.
			this.getPageCache().remove(EB + accNo + "loggerBatchNo");
			this.getPageCache().remove(EB + accNo + "loggerDetailNo");
			this.getPageCache().remove(EB + accNo + "loggerBankNo");
			bizService = (BizService) SpringContextUtil.getBean(BizService.class);
			BatchBalanceResponse response = bizService.todayBalance(customerID, accNo);
			// The header's extra data is a JSON string carrying the log numbers. When it is null,
			// empty strings are cached instead.
			String extDate = response.getHeader().getExtData();
			String loggerBatchNo = "";
			String loggerDetailNo = "";
			String loggerBankNo = "";
			if (extDate != null) {
				net.sf.json.JSONObject object = net.sf.json.JSONObject.fromObject(extDate);
				loggerBatchNo = (String) object.get("loggerBatchNo");
				loggerDetailNo = (String) object.get("loggerDetailNo");
				loggerBankNo = (String) object.get("loggerBankNo");
			}
			this.getPageCache().put(EB + accNo + "loggerBatchNo", loggerBatchNo);
			this.getPageCache().put(EB + accNo + "loggerDetailNo", loggerDetailNo);
			this.getPageCache().put(EB + accNo + "loggerBankNo", loggerBankNo);
			// Only the first balance is used; an empty list throws and is handled by the catch
			// below.
			Balance balance = (Balance) response.getBody().getBalances().get(0);
				// No error text means the balance is returned. Otherwise its error is shown and
				// null returned.
				if (!StringUtil.isNotNil(balance.getError())) {
					return balance;
				}
			this.getView().showErrorNotification(balance.getError());
			return null;
		} catch (Exception ex) {
			// Any failure, including a null header or body, shows the exception message and yields
			// null.
			this.getView().showErrorNotification(ex.getMessage());
			return null;
		}
	}

	/**
	 * Log entity searched by getBizLog.
	 */
	private String ENTITY_NAME_LIST = "aqap_new_log";
	public LogInfo getBizLog(String logger_batch_no, String logger_detail_no, String logger_bank_no,String bussiness_type,String bizName) {
		// Batch number is always filtered. Detail number, bank number and business name add
		// conditions through filter.and only when non-empty.
		QFilter filter = QFilter.of("logger_batch_no = ?", logger_batch_no);
		if(kd.ebg.aqap.formplugin.util.StringUtils.isNotEmpty(logger_detail_no)){
			QFilter filter1 = QFilter.of("logger_detail_no = ?", logger_detail_no);
			filter.and(filter1);
		}
		if(kd.ebg.aqap.formplugin.util.StringUtils.isNotEmpty(logger_bank_no)){
			QFilter filter1 = QFilter.of("logger_bank_no = ?", logger_bank_no);
			filter.and(filter1);
		}
		if(kd.ebg.aqap.formplugin.util.StringUtils.isNotEmpty(bizName)){
			QFilter filter1 = QFilter.of("biz_name = ?", bizName);
			filter.and(filter1);
		}

			// loadSingle yields one matching record or null. Only its id is copied into the
			// LogInfo as the log id.
			DynamicObject results = BusinessDataServiceHelper.loadSingle(ENTITY_NAME_LIST, SELECT_ALL_PROPERTIES_LIST, filter.toArray());
			if (results != null) {
				LogInfo info = new LogInfo();
				info.setEsId(results.getString("id"));
				return info;
			}
			return null;
	}

}

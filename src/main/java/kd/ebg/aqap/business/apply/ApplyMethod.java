/*
 * Handles a signing application for a bank account. It validates the request fields, requires a
 * tenant registered under the customer number, and resolves the bank version name, re-enabling a
 * disabled version. It checks that the currency is mapped for that version, creates or updates the
 * bank login with its config values, and creates or updates the account record. Only then, unless
 * the version is CMB_OPA, does it pass the request to the bank implementation for that version.
 * The repository and service fields are filled during executeClientRequest, and the helpers below
 * read them, so they rely on that call having run first.
 */
package kd.ebg.aqap.business.apply;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.aqap.business.apply.utils.ApplyConvert;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequestBody;
import kd.ebg.aqap.common.entity.biz.apply.ApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.ApplyResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.services.BankAcntOpService;
import kd.ebg.aqap.common.framework.services.BankLoginConfigOpService;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.model.tenant.Tenants;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.tenant.TenantRespository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

/**
 * Description:签约申请审批接口
 *
 */

public class ApplyMethod implements EBServiceMethod<ApplyRequest, ApplyResponse> {
	/**
	 * Null until executeClientRequest fetches it from the Spring context; getBankVersionName,
	 * updateAcnt and the login helpers use these fields directly.
	 */
	private BankAcntRepository bankAcntRepository;
	private BankVersionRepository bankVersionRepository;
	private BankLoginRepository bankLoginRepository;
	private TenantRespository tenantRespository;
	private BankAcntOpService bankAcntService;
	private BankLoginConfigOpService bankLoginConfigService;

	@Override
	public ApplyResponse executeClientRequest(ApplyRequest request, EBContext context) {
		ApplyResponse response = new ApplyResponse();

		String bankVersionID = request.getBody().getBankVersionID();
		// Fetched before the checks because the currency check below needs its list of platform
		// currencies.
		bankAcntService = SpringContextUtil.getBean(BankAcntOpService.class);
		String customID = request.getBody().getCustomID();
		String accNo = request.getBody().getAccNo();

		Preconditions.checkArgument(!StringUtils.isEmpty(request.getBody().getAccNo()), ResManager.loadKDString(
				"账号不能为空。", "ApplyMethod_19", "ebg-aqap-business", new Object[0]));
		Preconditions.checkArgument(!StringUtils.isEmpty(request.getBody().getEnterpriseCode()), ResManager.loadKDString(
				"企业代码不能为空。", "ApplyMethod_0", "ebg-aqap-business", new Object[0]));
		Preconditions.checkArgument(!StringUtils.isEmpty(request.getBody().getAccName()),
				String.format(ResManager.loadKDString("账号[%s]的户名不能为空。", "ApplyMethod_28",
						"ebg-aqap-business", new Object[0]), accNo));
		Preconditions.checkArgument(Objects.nonNull(bankVersionID), ResManager
				.loadKDString("银行版本号不能为空。", "ApplyMethod_3", "ebg-aqap-business", new Object[0]));
		// First currency gate: the currency must be in the platform-wide list; the second gate
		// further down requires a mapping for this bank version and customer.
		Preconditions.checkArgument(bankAcntService.getEbCurrencies().contains(request.getBody().getCurrency()),
				String.format(ResManager.loadKDString("币别[%s]不在银企支持的币别列表中。", "ApplyMethod_30",
						"ebg-aqap-business", new Object[0]), request.getBody().getCurrency()));
		Preconditions.checkArgument(
				!StringUtils.isEmpty(customID), ResManager.loadKDString("客户编号不能为空。", "ApplyMethod_6",
						"ebg-aqap-business", new Object[0]));
		Preconditions.checkArgument(
				!StringUtils.isEmpty(request.getBody().getFunKey()), ResManager.loadKDString("请选择需要开通的功能。", "ApplyMethod_7",
						"ebg-aqap-business", new Object[0]));
		Preconditions.checkArgument(
				!StringUtils.isEmpty(request.getBody().getUscCode()), ResManager.loadKDString("统一社会信用代码不能为空", "ApplyMethod_8",
						"ebg-aqap-business", new Object[0]));

		bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
		bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
		bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
		tenantRespository = SpringContextUtil.getBean(TenantRespository.class);

		// Tenant lookup uses the body's customer ID; an unknown ID stops the request before any
		// login or account is written.
		Tenants tenant = tenantRespository.findByCustomNo(customID);
		if (null == tenant) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("当前租户未在银企云注册", "ApplyMethod_9",
					"ebg-aqap-business", new Object[0]));
		}

		// Throws if the version has no record or no name, and saves the version as enabled if it
		// was disabled.
		String bankVersionName = getBankVersionName(bankVersionID);

		Preconditions.checkArgument(
				bankAcntService.currencySupportedByBankVersionID(request.getBody().getCurrency(), bankVersionID,
						customID),
				String.format(
						ResManager.loadKDString(
								"银行版本[%1$s]未配置该币别[%2$s]的映射关系，请先到银企云管理平台配置。",
								"ApplyMethod_32", "ebg-aqap-business",
								new Object[0]),
						bankVersionID, request.getBody().getCurrency()));

		// A missing login for this version and customer is created; otherwise the first match is
		// reused and its config is rewritten with the request's enterprise code.
		List<BankLogin> bankLogins = bankLoginRepository.findByBankVersionIdAndCustomId(bankVersionID, customID);
		BankLogin bankLogin;
		if (CollectionUtil.isEmpty(bankLogins)) {
			bankLogin = addBankLogin(bankVersionID, bankVersionName, customID, request.getBody().getEnterpriseCode());
		} else {
			bankLogin = bankLogins.get(0);
			updBankLogin(bankVersionID, bankLogin.getKey().getBankLoginId(), customID, request.getBody().getEnterpriseCode());
		}

		// The account is looked up by the header's customer ID, while the login above used the
		// body's customer ID.
		BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(request.getBody().getAccNo(),request.getHeader().getCustomId());
		if (bankAcnt == null) {
			bankAcnt = insertAcnt(request.getBody(), bankLogin.getKey().getBankLoginId(), bankLogin.getBankName());
		} else {
			Preconditions.checkArgument(bankAcnt.getCustomID().equals(request.getHeader().getCustomId()),
					ResManager.loadKDString("此账号已经绑定其他租户号。", "ApplyMethod_13",
							"ebg-aqap-business", new Object[0]));
			// For an existing account only the PAB_OPA case changes stored data; other versions
			// keep the record as it is.
			updateAcnt(bankAcnt, request.getBody());
		}

		// Fields come from the stored account, so for an existing account they reflect the
		// database rather than the request.
		ApplyResponseBody responseBody = new ApplyResponseBody();
		responseBody.setAccName(bankAcnt.getAccName());
		responseBody.setAccNo(bankAcnt.getAccNo());
		responseBody.setBankName(bankAcnt.getBankName());
		responseBody.setCurrency(bankAcnt.getCurrency());
		responseBody.setCustomID(customID);
		responseBody.setBankLoginID(bankLogin.getKey().getBankLoginId());
		response.setBody(responseBody);

		// 招行直联版不需要申请
		if ("CMB_OPA".equalsIgnoreCase(bankLogin.getBankVersionId())) {
			return response;
		}
		// 平安银行重复申请时先发起一次删除
		if ("PAB_OPA".equalsIgnoreCase(bankLogin.getBankVersionId()) && request.getBody().getRepeatApply()) {
			apply(bankVersionID, bankLogin.getKey().getBankLoginId(), request, context, "D");
		}

		EBBankApplyResponse result = apply(bankVersionID, bankLogin.getKey().getBankLoginId(), request, context, "A");
		// The voucher from the bank's reply to the type A call is the only bank result copied into
		// the response.
		responseBody.setThirdVoucher(result.getThirdVoucher());

		return response;
	}

	/**
	 * Picks the IApply implementation for the version, sets version and login into the context,
	 * and only then initialises parameters, so initialisation sees this version and login.
	 */
	public EBBankApplyResponse apply(String bankVersionID, String bankLoginID, ApplyRequest request, EBContext context,
			String applyType) {
		IApply apply = (IApply) BankBundleManager.getInstance().getImpl(bankVersionID, IApply.class, request);
		context.setBankVersionID(bankVersionID);
		context.setBankLoginID(bankLoginID);
		EBContext.initParameter();

		BankApplyRequest bankApplyRequest = ApplyConvert.convert(request);
		// 银行账号申请类型 A:申请 D:删除
		bankApplyRequest.setApplyType(applyType);

		return apply.apply(bankApplyRequest);
	}

	public boolean needCheckAccNo() {
		return false;
	}

	public String bizName() {
		return "apply";
	}

	/**
	 * Raises a pre-check exception when the version record is missing or its name is empty. As a
	 * side effect it flips enable from 0 to 1 and saves, so an application re-enables a disabled
	 * version.
	 */
	public String getBankVersionName(String bankVersionID) {

		DynamicObject dynamicObject = bankVersionRepository.loadDynamicObjectByBankVersionID(bankVersionID);
		if (dynamicObject == null || StringUtils.isEmpty(dynamicObject.getString("name"))) {
			throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("此银行版本号在银企云里不存在。", "ApplyMethod_14",
					"ebg-aqap-business", new Object[0]));
		}

		if ("0".equals(dynamicObject.get("enable"))) {
			dynamicObject.set("enable", "1");
			SaveServiceHelper.save(dynamicObject.getDataEntityType(), new DynamicObject[] { dynamicObject });
		}

		return dynamicObject.getString("name");
	}

	/**
	 * Adds the config through the service, then re-reads logins for the version and customer and
	 * returns the first one; if none is found, get(0) throws.
	 */
	public BankLogin addBankLogin(String bankVersionID, String bankVersionName, String customID,
			String enterpriseCode) {
		bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigOpService.class);
		List<BankLoginConfig> bankLoginConfigs = validAndgetConfigVal(bankVersionID,enterpriseCode);
		bankLoginConfigService.addNew(bankLoginConfigs, bankVersionID, bankVersionName, customID);
		List<BankLogin> bankLogins = bankLoginRepository.findByBankVersionIdAndCustomId(bankVersionID, customID);
		return bankLogins.get(0);
	}


	public void updBankLogin(String bankVersionID, String bankLoginID, String customID, String enterpriseCode) {
		bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigOpService.class);
		List<BankLoginConfig> bankLoginConfigs = validAndgetConfigVal(bankVersionID,enterpriseCode);
		bankLoginConfigService.update(bankLoginConfigs, bankLoginID, customID);
	}

	/**
	 * 校验银行版本号下的配置信息
	 * @param bankVersionID 银行版本号
	 * @param enterpriseCode 企业代码
	 * @return 校验后配置信息
	 */
	List<BankLoginConfig> validAndgetConfigVal(String bankVersionID, String enterpriseCode) {
		// Builds the login config from the version's template. For CMB_OPA, lgnnam takes the
		// enterprise code and aes_key and rsa_key are dropped. Elsewhere, an EnterpriseCode item
		// takes the request value and other items keep the template value, or an empty string when
		// blank. A non-nullable item left empty throws; for example, a required item whose
		// template value is blank stops the whole build and names the item.
		List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionID);
		List<BankLoginConfig> result = new ArrayList<>(1);
		bankLoginConfigs.stream().forEach(c -> {
			if ("CMB_OPA".equalsIgnoreCase(bankVersionID)
					&&
					"lgnnam".equalsIgnoreCase(c.getKey().getBankConfigId())) {
				BankLoginConfig bankLoginConfig = new BankLoginConfig();
				// copyProperties is a shallow copy, so the key object is shared with the template
				// item and setBankVersionId also writes to the template's key.
				BeanUtils.copyProperties(c, bankLoginConfig);
				bankLoginConfig.setBankConfigValue(enterpriseCode);
				bankLoginConfig.getKey().setBankVersionId(bankVersionID);
				result.add(bankLoginConfig);
				return;
			}

			// 招行直联版跳过密钥配置
			if ("CMB_OPA".equalsIgnoreCase(bankVersionID)
					&&
					("aes_key".equalsIgnoreCase(c.getKey().getBankConfigId())
							|| "rsa_key".equalsIgnoreCase(c.getKey().getBankConfigId()))) {
				return;
			}
			// 企业代码配置项取请求中的企业代码
			String defaultValue = "EnterpriseCode".equalsIgnoreCase(c.getKey().getBankConfigId()) ? enterpriseCode :
					StringUtils.isEmpty(c.getBankConfigValue()) ? "" :c.getBankConfigValue();

			// Only nullable items may be stored with an empty value; EnterpriseCode is checked
			// here too, so a blank enterprise code fails if that item is non-nullable.
			if (!c.getNullable() // 不可为空
					&&
					StringUtils.isEmpty(defaultValue)) {
				throw EBExceiptionUtil
						.serviceException(
								String.format(
										ResManager.loadKDString(
												"前置机%s", "ApplyMethod_24","ebg-aqap-business",new Object[0]),
										c.getBankConfigName())
										+
										String.format(
												ResManager.loadKDString(
														"字段[%s]不允许为空", "ApplyMethod_25","ebg-aqap-business",new Object[0]),
												c.getKey().getBankConfigId()));
			}
			BankLoginConfig bankLoginConfig = new BankLoginConfig();
			BeanUtils.copyProperties(c, bankLoginConfig);
			bankLoginConfig.setBankConfigValue(defaultValue);
			bankLoginConfig.getKey().setBankVersionId(bankVersionID);
			result.add(bankLoginConfig);
		});
		return result;
	}

	void updateAcnt(BankAcnt bankAcnt, ApplyRequestBody applyRequestBody) {
		// Only PAB_OPA accounts get their stored name replaced by the request's account name; the
		// account has already been confirmed to exist by the caller.
		if ("PAB_OPA".equalsIgnoreCase(bankAcnt.getBankVersionId())) {
			DynamicObject dynamicObject = bankAcntRepository.findDataByAccNoAndCustomId(bankAcnt.getAccNo(),
					bankAcnt.getCustomID());
			dynamicObject.set("name", applyRequestBody.getAccName());
			SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
		}
	}

	/**
	 * Copies matching fields from the body and sets login, version, bank name and short name; the
	 * receipt flag is false and the address empty. It then saves through bankAcntService, which
	 * executeClientRequest must already have set. Each account-level property item of the version
	 * then becomes an attribute row keyed by the account number.
	 */
	BankAcnt insertAcnt(ApplyRequestBody applyRequestBody, String bankLoginId, String bankName) {
		BankAcnt bankAcnt = new BankAcnt();
		BeanUtils.copyProperties(applyRequestBody, bankAcnt);
		bankAcnt.setBankLoginId(bankLoginId);
		bankAcnt.setBankVersionId(applyRequestBody.getBankVersionID());
		bankAcnt.setBankName(bankName);
		bankAcnt.setHasReceipt(false);
		bankAcnt.setBankShortName(BankBundleManager.getInstance().getBankShortName(applyRequestBody.getBankVersionID()));
		bankAcnt.setBankAddress("");
		bankAcntService.save(bankAcnt, false);

		List<PropertyConfigItem> propertyConfigs = BankBundleManager.getInstance()
				.getBankVersionInfo(applyRequestBody.getBankVersionID()).getPropertyConfig().getAllPropertyConfigItems();

		List<PropertyConfigItem> configItemInfos = propertyConfigs.stream()
				.filter(configItemInfo -> configItemInfo.isAccNo()).collect(Collectors.toList());
		if (CollectionUtil.isNotEmpty(configItemInfos)) {
			DynamicObject[] dynamicObjects = new DynamicObject[configItemInfos.size()];
			int i = 0;
			for (PropertyConfigItem c : configItemInfos) {
				// The value is the item's current value when it has default values, otherwise an
				// empty string; a must-input item that ends up empty throws before anything is
				// saved.
				String defaultValue = CollectionUtil.isEmpty(c.getDefaultValues()) ? "" : c.getCurrentValue();
				if (c.isMustInput() && StringUtils.isEmpty(defaultValue)) {
					throw EBExceiptionUtil
							.serviceException(
									String.format(
											ResManager.loadKDString(
													"账号%s", "ApplyMethod_26","ebg-aqap-business",new Object[0]),
											c.getName())
											+
											String.format(
													ResManager.loadKDString(
															"字段[%s]不允许为空", "ApplyMethod_25","ebg-aqap-business",new Object[0]),
													c.getKey()));
				}

				// The array is sized to the filtered item count, so every slot is filled unless an
				// exception stops the loop.
				dynamicObjects[i] = buildAcntAttrDataEntity(c.getKey(), defaultValue, applyRequestBody.getAccNo());
				i++;
			}
			insertAcntAttr(dynamicObjects);
		}
		return bankAcnt;
	}

	void insertAcntAttr(DynamicObject[] dynamicObjects) {
		// Saves nothing for a null or empty array.
		if (dynamicObjects != null && dynamicObjects.length > 0) {
			SaveServiceHelper.save(dynamicObjects);
		}
	}

	/**
	 * Builds an attribute row in aqap_object_properties whose object_id is the account number and
	 * whose object_name is fixed to BANK_BUSINESS.
	 */
	DynamicObject buildAcntAttrDataEntity(String key, String val, String objectId) {
		DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
		dataEntity.set("attr_key", key);
		dataEntity.set("attr_value", val);
		dataEntity.set("object_id", objectId);
		dataEntity.set("object_name", "BANK_BUSINESS");
		return dataEntity;
	}
}

package kd.ebg.aqap.business.account.atomic;

import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * @desc 同步账号
 */
public interface ISyncAccount extends IBankService<BankRequest, EBBankResponse, BankRequest>, IBankServiceDesc {

	/**
	 * 获取地区代码和联行号
	 */
	Map<String, String> getAreaCodeAndCnap(String city);


}

/*
 * Holds the bank identity strings and the operation codes that each service sends. The two display
 * names are loaded from the resource bundle when the interface is first used; the rest are fixed
 * literals.
 */
package kd.ebg.aqap.banks.zrc.dc.constants;

import kd.bos.dataentity.resource.ResManager;

public interface Constants {

	String BANK_VERSION_ID = "ZRC_DC";
	String BANK_NAME = ResManager.loadKDString("张家港农商行", "Constants_0", "ebg-aqap-banks-zrc-dc", new Object[0]);
	String SHORT_NAME = "ZRC";
	String BANK_VERSIOIN_NAME = ResManager.loadKDString("张家港农商行直联版", "Constants_1", "ebg-aqap-banks-zrc-dc", new Object[0]);

	/**
	 * Each BIZ_CODE value is returned by a service's getBizCode. The balance code also appears
	 * hard-coded in BalanceImpl's URL path, so both must change together.
	 */
	String BIZ_CODE_BALANCE = "BSQueryBalOp";
	String BIZ_CODE_TODAY_DETAIL = "BSCurDetailOp";
	String BIZ_CODE_HIS_DETAIL = "BSHisDetailOp";
	String BIZ_CODE_PAY = "BSpaySubmitOp";
	String BIZ_CODE_QUERY_PAY = "BSQueryPayOrderOp";
	String BIZ_CODE_SALARY_PAY = "BSAgentSalary";
	String BIZ_CODE_SALARY_PAY_QRY = "BSAgentSalaryDetailQry";
}

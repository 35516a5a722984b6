/*
 * Supplies this bank version's property settings. It takes the framework's shared additional
 * property items and adds one click-text item for how the transaction detail summary is chosen. It
 * also offers a static check of a per-login setting. getAllPropertyConfigItems returns the list
 * from getBankAddtionalPropertyConfigItems(true) with the summary item appended. isNewApi reads
 * the receipt_download_way setting for a login and customer, and is true only when that setting
 * holds one specific value.
 */
package kd.ebg.aqap.banks.zrc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.banks.zrc.dc.constants.Constants;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;

public class ZrcDcBankBusinessConfig extends BankPropertyConfig {

    /**
     * The name and the description use the same resource key, so both show the same text. Users
     * enter the value through a click-text input.
     */
    private static final PropertyConfigItem ZRC_DC_DetailDesc = PropertyConfigItem.builder().key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "ZrcDcBankBusinessConfig_0", "ebg-aqap-banks-zrc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "ZrcDcBankBusinessConfig_0", "ebg-aqap-banks-zrc-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    @Override
    public String getBankVersionID() {
		return Constants.BANK_VERSION_ID;
	}

	@Override
	public List<PropertyConfigItem> getAllPropertyConfigItems() {
		List<PropertyConfigItem> list = this.getBankAddtionalPropertyConfigItems(true);
		// The summary item is appended after the framework's items, so it is always listed last.
		list.add(ZRC_DC_DetailDesc);
		return list;
    }

    /**
     * 判断是否为新接口
     * @param bankLoginID
     * @param customId
     * @return
     */
    public static boolean isNewApi( String bankLoginID, String customId ) {
        // The repository is fetched from the Spring context on every call instead of being held in
        // a field.
        BankLoginConfigRepository configRepository = SpringContextUtil.getBean( BankLoginConfigRepository.class );
        DynamicObject result = configRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLoginID, customId, "receipt_download_way");
        // When the login has no receipt_download_way row, the old interface is assumed.
        if(result == null) {
            return false;
        }
        // equals is called on the literal, so a null config value also gives false without
        // throwing.
        if("BSElecReceiptListComCreate".equals(result.getString("bank_config_value"))) {
            return true;
        }
        return false;

    }

}

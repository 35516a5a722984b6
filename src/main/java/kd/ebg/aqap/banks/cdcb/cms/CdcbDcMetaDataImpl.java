/*
 * Registers this bank channel with the framework. It sets the transport and encoding, the display
 * names and version ID, and the service classes that handle balance, detail, payment, payment
 * query and pretreatment requests. It also declares the rule used to tell detail records apart.
 * The property config it returns supplies the settings in BankBusinessConfig, and the unique-rule
 * keys are the same names DetailImpl writes into each detail's JSON map.
 */
package kd.ebg.aqap.banks.cdcb.cms;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cdcb.cms.service.detail.DetailImpl;
import kd.ebg.aqap.banks.cdcb.cms.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cdcb.cms.service.payment.otherBank.PayImpl;
import kd.ebg.aqap.banks.cdcb.cms.service.payment.sameBank.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public class CdcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        // Messages go over TCP and are encoded in GBK, and the timeout is handed to the template
        // as 3.
        super.setExchangeProtocol("TCP");
        super.setTimeOut(3);
        super.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        super.setBankName(ResManager.loadKDString("成都银行","CdcbDcMetaDataImpl_0","ebg-aqap-banks-cdcb-cms",new Object[0]));
        super.setBankVersionID("CDCB_CMS");
        super.setBankShortName("CDCB");
        super.setBankVersionName(ResManager.loadKDString("成都银行现金管理平台","CdcbDcMetaDataImpl_1","ebg-aqap-banks-cdcb-cms",new Object[0]));
        super.setDescription(ResManager.loadKDString("成都银行","CdcbDcMetaDataImpl_0","ebg-aqap-banks-cdcb-cms",new Object[0]));
        super.setKeyNames(Lists.newArrayList(ResManager.loadKDString("成都银行","CdcbDcMetaDataImpl_0","ebg-aqap-banks-cdcb-cms",new Object[0])));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Two classes named PayImpl are registered. One comes from the otherBank package through
        // the import, and the other comes from sameBank, which needs its full name because the
        // simple name is already taken.
        return Lists.newArrayList(
                TodayBalanceImpl.class
                ,DetailImpl.class
                ,PayImpl.class
                ,kd.ebg.aqap.banks.cdcb.cms.service.payment.sameBank.PayImpl.class
                ,QueryPayImpl.class
                ,PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence ID creators are supplied, so both lists are empty.
        return Lists.newArrayList(
        );

    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call, but its items are static fields, so every
        // instance shares them.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }

    @Override
    public Map<String, String> getDetailUniqueRule(){
        // A LinkedHashMap keeps the key order accNo, transDate, hostSerialNp, and each key is
        // typed as a string. DetailImpl fills these keys from the account number, the raw trDate
        // and hostSerialNo.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostSerialNp", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}

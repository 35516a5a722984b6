/*
 * Describes this bank channel to the framework. It sets the charset and display metadata, declares
 * DetailImpl as the only business service, and supplies BankBusinessConfig for properties. It also
 * defines which detail fields form a record's uniqueness rule. The class extends the SFTP metadata
 * template, so the channel is file-based. The detail fields it lists match the names DetailImpl
 * writes into each record's JSON map, plus the account number.
 */
package kd.ebg.aqap.banks.web.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.web.dc.detail.DetailImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public class WebDcMetaDataImpl extends SFTPMetaDataTemplate implements BankMetaDataCollector {
    /**
     * 基础相关配置
     */
    public void baseConfigInit() {
        // Response bytes are decoded elsewhere through the request context charset, so changing
        // this value alone may not change how detail files are read.
        setCharSet("UTF-8");
    }

    /**
     * 元数据的初始化
     */
    public void metaDataInit() {
        // The description reuses the same resource key as the bank name, so both always show the
        // same text.
        setBankName(ResManager.loadKDString("微众银行", "WebDcMetaDataImpl_0", "ebg-aqap-banks-web-dc", new Object[0]));
        setBankVersionID("WEB_DC");
        setBankShortName("WEB");
        setBankVersionName(ResManager.loadKDString("微众银行直联版", "WebDcMetaDataImpl_1", "ebg-aqap-banks-web-dc", new Object[0]));
        setDescription(ResManager.loadKDString("微众银行", "WebDcMetaDataImpl_0", "ebg-aqap-banks-web-dc", new Object[0]));
        // Passes an empty list, so no key names are declared for this channel.
        setKeyNames(com.google.common.collect.Lists.newArrayList());
    }


    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only detail querying is offered; a new service class must be added here before the
        // framework can reach it.
        return  Lists.newArrayList( DetailImpl.class);
    }

    /**
     * 配置属性实现类
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule(){
        // The map is a LinkedHashMap so the four keys keep insertion order, and every field is
        // compared as a string type.
        Map<String,String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("amount", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }


}

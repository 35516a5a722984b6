/*
 * Supplies this bank's metadata through the hooks of the SFTP-based template: base transport
 * settings, bank names, extra login options, PGP key options, and the classes that implement each
 * service. getPropertyConfig links in BankBusinessConfig. getBizImplClasses lists balance, detail,
 * two payment and payment-query services, and getOverseaHandlerClasses lists the handlers named
 * for MT940, MT942 and payment-acknowledgement XML.
 */
package kd.ebg.aqap.banks.uobsg.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uobsg.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.uobsg.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.uobsg.dc.services.handler.UOBSG_DC_MT940_Handler;
import kd.ebg.aqap.banks.uobsg.dc.services.handler.UOBSG_DC_MT942_Handler;
import kd.ebg.aqap.banks.uobsg.dc.services.handler.UOBSG_DC_PAY_ACK_XML_Handler;
import kd.ebg.aqap.banks.uobsg.dc.services.payment.fast.PayImpl;
import kd.ebg.aqap.banks.uobsg.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class MetaDataImpl extends SFTPMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Base settings are HTTPS exchange, a timeout of 3 and UTF-8 encoding.
        setExchangeProtocol("HTTPS");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description use the same resource key, MetaDataImpl_0, so both
        // show the same localized text.
        setBankName(ResManager.loadKDString("大华银行", "MetaDataImpl_0", "ebg-aqap-banks-uobsg-dc"));
        // "UOBSG_DC" is the same prefix that every property key in BankBusinessConfig carries.
        setBankVersionID("UOBSG_DC");
        setBankShortName("UOBSG");
        setBankVersionName(ResManager.loadKDString("大华银行（新加坡）直联版", "MetaDataImpl_1", "ebg-aqap-banks-uobsg-dc"));
        setDescription(ResManager.loadKDString("大华银行", "MetaDataImpl_0", "ebg-aqap-banks-uobsg-dc"));
        // No key names are declared for this bank.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Public and static, so this key is visible outside the class, unlike the literal
     * "is_need_pgp" key below.
     */
    public static String pay_file_name = "pay_file_name";

    //额外的登录配置项：付款文件前缀及文件是否需要pgp加解密。
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The payment-file prefix is a free-text setting with an empty default. The PGP setting is
        // a choice whose labels No and Yes map to the values "false" and "true". Its default is
        // "true", so PGP stays on unless it is changed.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(pay_file_name,
                        new MultiLangEnumBridge("付款文件的前缀", "MetaDataImpl_2", "ebg-aqap-banks-uobsg-dc"),
                        new MultiLangEnumBridge("付款文件名的前缀，由银行提供", "MetaDataImpl_3", "ebg-aqap-banks-uobsg-dc"),
                        "",
                        false,
                        true
                ),
                BankLoginConfigUtil.getMlBankLoginConfig("is_need_pgp",
                        new MultiLangEnumBridge("文件是否需要进行pgp加解密", "MetaDataImpl_4", "ebg-aqap-banks-uobsg-dc"),
                        new MultiLangEnumBridge("文件是否需要进行pgp加解密", "MetaDataImpl_4", "ebg-aqap-banks-uobsg-dc"),
                        Lists.newArrayList(new MultiLangEnumBridge("否", "MetaDataImpl_5", "ebg-aqap-banks-uobsg-dc"),
                                new MultiLangEnumBridge("是", "MetaDataImpl_6", "ebg-aqap-banks-uobsg-dc")),
                        Lists.newArrayList("false", "true"),
                        "true",
                        false,
                        false,
                        false)
        );
    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {

        // Both key files use the "upload" input type while the passphrase uses "password", and
        // each description says the item is needed only when PGP is used.
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig("bank_pgp_public_key", new MultiLangEnumBridge("银行PGP公钥", "MetaDataImpl_7", "ebg-aqap-banks-uobsg-dc"), "", false, true, "upload");
        pgpPubKey.setDesc(new MultiLangEnumBridge("银行PGP公钥，需要使用pgp时上传，由银行提供", "MetaDataImpl_8", "ebg-aqap-banks-uobsg-dc"));

        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key", new MultiLangEnumBridge("客户PGP私钥", "MetaDataImpl_9", "ebg-aqap-banks-uobsg-dc"), "", false, true, "upload");
        pgpPriKey.setDesc(new MultiLangEnumBridge("客户PGP私钥，需要使用pgp时上传", "MetaDataImpl_10", "ebg-aqap-banks-uobsg-dc"));

        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key_ciper", new MultiLangEnumBridge("客户PGP私钥密码", "MetaDataImpl_11", "ebg-aqap-banks-uobsg-dc"), "", false, true, "password");
        pgpPriKeyPd.setDesc(new MultiLangEnumBridge("客户PGP私钥密码，需要使用pgp时配置", "MetaDataImpl_12", "ebg-aqap-banks-uobsg-dc"));

        return Lists.newArrayList(pgpPubKey, pgpPriKey, pgpPriKeyPd);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Two classes named PayImpl come from different packages (fast and tt), so the second is
        // fully qualified to avoid a name clash with the imported one.
        return Lists.newArrayList(
                BalanceImpl.class, DetailImpl.class, PayImpl.class, kd.ebg.aqap.banks.uobsg.dc.services.payment.tt.PayImpl.class, QueryPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list, so no custom batch sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list, so no custom detail sequence ID creator is registered either.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new instance on each call; its items are static, so every instance exposes the
        // same items.
        return new BankBusinessConfig();
    }

    @Override
    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses(){
        // Three handlers are registered, named for MT940, MT942 and payment-acknowledgement XML.
        return Lists.newArrayList(
                UOBSG_DC_MT940_Handler.class, UOBSG_DC_MT942_Handler.class, UOBSG_DC_PAY_ACK_XML_Handler.class
        );
    }

}

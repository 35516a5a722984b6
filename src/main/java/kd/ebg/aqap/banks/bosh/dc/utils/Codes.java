/*
 * Maps a payee bank name to a clearing bank number. The singleton's getBCCD reloads
 * shanghaisamecity.xml from the classpath on every call, rebuilding the shared static map and name
 * array while it holds the class lock. It then scans the names in file order for one contained in
 * the payee bank name. If none matches, it asks the SettBankKeyWordsRepository bean to match by
 * keyword, and it fails when that also finds nothing.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.SettBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Codes {

    private static final EBGLogger logger = EBGLogger.getInstance()
            .getLogger(Codes.class);

    /**
     * Shared by all callers and replaced as a whole by initShangHaiSameCity; read only under the
     * Codes.class lock.
     */
    private static Map shangHaiSameCityNames2Id = null;
    private static String[] names = null;
    private static Codes instance = null;

    private static final String CONFIG_FILE = "shanghaisamecity.xml";

    private long lastModiTime = -1;

    private Codes() {
    }

    /**
     * Created on first use; synchronized so that concurrent first calls get the same instance.
     */
    public synchronized static Codes instance() {
        if (null == instance)
            instance = new Codes();
        return instance;
    }

    public String getBCCD(PaymentInfo paymentInfo) {
        Map localNames2Id;
        String[] localNames;
        // Copying the references to locals inside the lock keeps the scan below on one consistent
        // map and array, even if another thread reloads them.
        synchronized (Codes.class) {
            initShangHaiSameCity();
            localNames2Id = shangHaiSameCityNames2Id;
            localNames = names;
        }
        String bankName = paymentInfo.getIncomeBankName();
        // The first hit wins, so a shorter name listed earlier beats a longer one listed later.
        // For example, with "Bank A" listed before "Bank A Pudong", the payee "Bank A Pudong
        // Branch" resolves to the id of "Bank A".
        for (int i = 0; i < localNames2Id.size(); i++) {
            if (-1 != bankName.indexOf(localNames[i])) {
                String bccd = (String) localNames2Id.get(localNames[i]);
                logger.info("自动匹配接收清算行行号" + ":" + bankName + "(输入)" + " --> "
                        + bccd + ":" + localNames[i] + "(行号:行名)");
                return bccd;
            }
        }
        logger.info("该银行配置文件中未匹配上相应清算行行号，改从数据库中查询");
        SettBankKeyWordsRepository settBankKeyWordsRepository = (SettBankKeyWordsRepository) SpringContextUtil.getBean(SettBankKeyWordsRepository.class);
        String clearBankNo = settBankKeyWordsRepository.matchBankNoByKey(bankName);
        // A null or empty result from the repository counts as no match.
        if (StringUtils.isEmpty(clearBankNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未维护银行%s的接收清算行行号,请在清算行管理页面维护清算行号", "Codes_5", "ebg-aqap-banks-bosh-dc", new Object[0]), bankName));
        }
        return clearBankNo;
    }

    private void initShangHaiSameCity() {
        try {
            try (InputStream is = getShangHaiSameCityConfigAsIS()) {
                String content = IOUtils.readFully(
                        is, "UTF-8");
                shangHaiSameCityNames2Id = new HashMap(16);
                Element root = JDomUtils.string2Root(content, "UTF-8");
                // Each bank element supplies id and name children. A repeated name overwrites the
                // earlier id in the map, while the array keeps both entries.
                List list = root.getChildren("bank");
                names = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    Element bank = (Element) list.get(i);
                    String id = bank.getChildText("id");
                    String name = bank.getChildText("name");
                    names[i] = name;
                    shangHaiSameCityNames2Id.put(name, id);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("初始化上海同城交换数据(接收清算行行号)异常", "Codes_3", "ebg-aqap-banks-bosh-dc", new Object[0]), e);
        }
	}

    private InputStream getShangHaiSameCityConfigAsIS() {
        InputStream inputStream = null;
        try {
            inputStream = Codes.class.getClassLoader().getResourceAsStream(
                    CONFIG_FILE);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("无法获取shanghaisamecity.xml文件,请在configs目录下配置.", "Codes_4", "ebg-aqap-banks-bosh-dc", new Object[0]), e);
        }
        return inputStream;
    }
}

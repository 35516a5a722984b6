/*
 * Looks up the transaction-detail field template for a bank version and detail interface. It reads
 * a JSON copy from CosmicCache first and falls back to DetailFieldConfRepository on a miss. A
 * template that is found is cached for one hour. A missing one is not cached, so every later call
 * for that pair queries the repository again.
 */
package kd.ebg.aqap.common.framework.match;

import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.repository.DetailFieldConfRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailFieldUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailFieldUtil.class);

    public static final String INTERFACE_NAME = "interface_name";

    private DetailFieldConfRepository detailFieldConfRepository;

    private static DetailFieldUtil instance;

    /**
     * The repository is fetched from the Spring context when the object is built, so the context
     * must already hold that bean by the first getInstance call.
     */
    public DetailFieldUtil() {
        this.detailFieldConfRepository = SpringContextUtil.getBean(DetailFieldConfRepository.class);
    }

    public static synchronized DetailFieldUtil getInstance() {
        if (instance == null) {
            instance = new DetailFieldUtil();
        }
        return instance;
    }

    public DetailFieldConf getDetailField(String bankVersion, String detailInterface) {
        // For example, bankVersion "X" and interface "Y" give the key "eb_detail_field_X_Y".
        String key = "eb_detail_field_" + bankVersion + "_" + detailInterface;
        String value = CosmicCache.get(key);
        DetailFieldConf detailFieldConf = null;
        if (StringUtils.isEmpty(value)) {
            detailFieldConf = detailFieldConfRepository.findByBankVersionAndInterface(bankVersion, detailInterface);
            if (detailFieldConf != null) {
                // putIfAbsent keeps a value another caller stored first, while this call still
                // returns the object it has just loaded.
                CosmicCache.putIfAbsentWithExpire(key, SerializationUtils.toJsonString(detailFieldConf), 1, TimeUnit.HOURS);
            }
        } else {
            logger.info("银行:{}交易明细字段模板配置缓存未过期，直接使用缓存中的配置模板:{}", bankVersion, value);
            detailFieldConf = (DetailFieldConf) SerializationUtils.fromJsonString(value, DetailFieldConf.class);
        }
        return detailFieldConf;
    }
}

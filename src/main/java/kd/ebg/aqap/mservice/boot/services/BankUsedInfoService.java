/*
 * A Spring service that reads and records bank usage entries through a BankInfoRepository.
 * getAllUsedBanks returns every stored entry as an array. addUsedBank builds and saves a new entry
 * under the QUERY_PAY module. Code outside Spring injection gets the bean through getInstance.
 */
package kd.ebg.aqap.mservice.boot.services;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.BankInfo;
import kd.ebg.aqap.common.model.repository.BankInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Service;

@Service
public class BankUsedInfoService {

    static EBGLogger log = EBGLogger.getInstance().getLogger(BankUsedInfoService.class);

    private final BankInfoRepository bankInfoRepository;

    public BankUsedInfoService(BankInfoRepository bankInfoRepository) {
        this.bankInfoRepository = bankInfoRepository;
    }

    public BankInfo[] getAllUsedBanks() {
        return bankInfoRepository.findAll().toArray(new BankInfo[]{});
    }

    public static BankUsedInfoService getInstance() {
        return SpringContextUtil.getBean(BankUsedInfoService.class);
    }

    /**
     * Saves a new entry with a freshly generated id. Any exception is logged at info level and
     * swallowed, so the caller never learns that the save failed.
     */
    public void addUsedBank(String customId, String bankLoginId) {
        try {
            BankInfo bankUsedInfo = new BankInfo();

            String id = Sequence.genSequence();
            bankUsedInfo.setId(id);
            bankUsedInfo.setBankLoginId(bankLoginId);
            bankUsedInfo.setModuleName("QUERY_PAY");
            bankUsedInfo.setCustomId(customId);
            // Called only after id, login id, module and customer are set on the entity.
            bankUsedInfo.setVerifyCode(bankUsedInfo.genVerifyCode());
            bankInfoRepository.save(bankUsedInfo);
        } catch (Exception e) {
            log.info("更新已使用银行信息出错!!!" + e);
        }

    }

}

// Stand-in for the EBG framework's (kd.ebg.egf) bank-login (front machine) service over BankLoginRepository and
// BankLoginRelRepository (entities aqap_bank_login, aqap_bank_login_rel; see there).
package kd.ebg.egf.common.framework.service.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;
import kd.ebg.egf.common.repository.bank.login.BankLoginRelRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

public class BankLoginService {

    /** Business type of the exclusive logins that fetch transaction details for their master. */
    public static final String DETAIL_REL_CONFIG_TYPE = "detail";

    private static final BankLoginService INSTANCE = new BankLoginService();

    private final BankLoginRepository repository = new BankLoginRepository();
    private final BankLoginRelRepository relRepository = new BankLoginRelRepository();

    public static BankLoginService getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> getByCustomId(String customId) {
        return repository.findByCustomId(customId);
    }

    public BankLogin getByCustomIdAndLoginId(String customId, String bankLoginId) {
        return repository.findById(bankLoginId, customId);
    }

    public List<BankLogin> getNotDeleteByCustomId(String customId) {
        return repository.findAllByCustomerIDAndEnable(customId, "1");
    }

    public List<BankLoginRel> getAllDetailBankLoginRel() {
        return relRepository.findByConfigType(DETAIL_REL_CONFIG_TYPE);
    }
}

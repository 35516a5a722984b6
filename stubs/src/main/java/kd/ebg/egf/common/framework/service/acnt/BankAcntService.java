// Stand-in for the EBG framework's (kd.ebg.egf) bank-account service: account look-ups over BankAcntRepository
// (entity aqap_bank_acnt; see there). "Enable"/"not deleted" means enable = 1.
package kd.ebg.egf.common.framework.service.acnt;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

public class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    private final BankAcntRepository repository = new BankAcntRepository();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    public BankAcnt selectByAccNo(String accNo) {
        return repository.findByAccNo(accNo);
    }

    /** Callers pass (accNo, customId). */
    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customId) {
        return repository.findByAccNoAndCustomID(accNo, customId);
    }

    public BankAcnt selectEnableByCustomIDAndAccNo(String accNo, String customId) {
        return repository.findEnableByAccNoAndCustomID(accNo, customId);
    }

    public List<BankAcnt> getNotDeleteAcntByBankLoginIDAndCustomID(String bankLoginId, String customId) {
        return repository.findEnableByBankLoginIDAndCustomID(bankLoginId, customId);
    }
}

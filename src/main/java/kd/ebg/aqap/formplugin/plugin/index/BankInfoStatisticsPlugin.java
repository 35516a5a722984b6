/*
 * Shows two totals on a form, the number of enabled bank versions and the number of bank accounts.
 * When new data is created, showData first has loadData fetch both counts from the repositories
 * and then writes them into two labels as text.
 */
package kd.ebg.aqap.formplugin.plugin.index;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

public class BankInfoStatisticsPlugin extends AbstractFormPlugin{

    private BankVersionRepository bankVersionRepository = (BankVersionRepository)SpringContextUtil.getBean(BankVersionRepository.class);
    private BankAcntRepository bankAcntRepository = (BankAcntRepository)SpringContextUtil.getBean(BankAcntRepository.class);
    private int bank_version_count = 0;
    private int bank_acnt_count = 0;
    
    @Override
    public void afterCreateNewData(EventObject e) {
        showData();
    }
    
    private void showData() {
        loadData();
        Label bankVersionCountLabel = (Label)getControl("bank_version_count");
        bankVersionCountLabel.setText(bank_version_count+"");
        Label bankAcntCountLabel = (Label)getControl("bank_acnt_count");
        bankAcntCountLabel.setText(bank_acnt_count+"");
    }

    private void loadData() {
        // Counted directly by the repository instead of loading the version objects.
        bank_version_count = bankVersionRepository.countEnableBankVersion();
        bank_acnt_count = bankAcntRepository.countAcnt();
    }
    
}

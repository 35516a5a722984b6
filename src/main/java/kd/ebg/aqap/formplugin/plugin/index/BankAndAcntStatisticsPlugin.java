/*
 * Dashboard that shows totals of enabled bank versions, accounts and receipt accounts, with one
 * grid row per enabled bank version giving that version's account and receipt-account counts.
 * afterCreateNewData runs loadData, which fills the totals and builds the rows, and then the
 * labels are set. buildEntryRow stores each row's bank version ID in the page cache under
 * "rowindex_<row>", and hyperLinkClick reads it back to open the account list for that version.
 * Clicking a version name opens the bank list.
 */
package kd.ebg.aqap.formplugin.plugin.index;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.aqap.formplugin.pojo.AcntCountInfo;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

public class BankAndAcntStatisticsPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    private BankVersionRepository bankVersionRepository = (BankVersionRepository)SpringContextUtil.getBean(BankVersionRepository.class);
    private BankAcntRepository bankAcntRepository = (BankAcntRepository)SpringContextUtil.getBean(BankAcntRepository.class);
    /**
     * Totals are written by loadData and copied into labels by showData; they stay 0 until
     * loadData runs.
     */
    private int bank_version_count = 0;
    private int bank_acnt_count = 0;
    private int receipt_acnt_count = 0;
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl("entryentity");
        // The listener is added only if the grid control exists on the form.
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
    }
    
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
      if (StringUtils.equals("bank_version_name", evt.getFieldName())) {
          ShowPageUtil.showListPage("aqap_bank", getView());
      }
      else if (StringUtils.equals("acnt_num", evt.getFieldName())) {
          Map<String, Object> customParams = new HashMap<>();
          // Reads the ID stored by buildEntryRow for the clicked row, for example "rowindex_2" for
          // the third row, and passes it as the bank_version_id parameter.
          customParams.put("bank_version_id", getPageCache().get("rowindex_"+evt.getRowIndex()));

          ShowPageUtil.showListPage("aqap_bank_acnt","aqap_bos_templatetree", customParams,getView());
      }
    }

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
        Label receiptAcntCountLabel = (Label)getControl("receipt_acnt_count");
        receiptAcntCountLabel.setText(receipt_acnt_count+"");
    }

    private void loadData() {
        DynamicObject[] bankversions = bankVersionRepository.loadEnableDynamicObjects();
        // A null or empty result counts as 0 versions.
        bank_version_count = (bankversions == null || bankversions.length == 0) ? 0 : bankversions.length;
        bank_acnt_count = bankAcntRepository.countAcnt();
        receipt_acnt_count = bankAcntRepository.countReceiptAcnt();
        buildEntryRow(bankversions);
    }
    
    public void buildEntryRow(DynamicObject[] dynamicObjects) {
        
        // Per-version counts are computed once, before the loop, rather than queried per row.
        Map<Long, AcntCountInfo> acntStats = countReceiptAcntGroupByBankVersions();
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                int row = getModel().createNewEntryRow("entryentity");
                DynamicObject dynamicObject = getModel().getEntryRowEntity("entryentity", row);
                dynamicObject.set("bank_version_name", dynamicObjects[i].getString("name"));
                dynamicObject.set("bank_version_id", dynamicObjects[i].getString("number"));
                // The map is keyed by version ID, matching the account "group" column. A version
                // with no enabled accounts has no entry, so both its counts show 0.
                AcntCountInfo ac = acntStats.get(dynamicObjects[i].getLong("id"));
                if(ac == null) {
                    dynamicObject.set("acnt_num", 0);
                    dynamicObject.set("receipt_acnt_num", 0);    
                }else {
                    dynamicObject.set("acnt_num", ac.getAcntCount());
                    dynamicObject.set("receipt_acnt_num", ac.getReceiptAcntCount());
                }
                // The cache keeps the version's ID, while the grid's bank_version_id column shows
                // its number.
                getPageCache().put("rowindex_"+row, dynamicObjects[i].getString("id"));
            }
        }
    }
    
    public Map<Long, AcntCountInfo> countReceiptAcntGroupByBankVersions() {
       String algoKey = "countReceiptAcntGroupByBankVersions";
       // Reads enabled aqap_bank_acnt rows, sorted by group.
       DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "aqap_bank_acnt", "number,group,custom_id,has_receipt", new QFilter[] {QFilter.of("enable='1'")}, "group");
       // copy() lets the same query result feed both this total grouping and the receipt grouping
       // below.
       DataSet acntDs = dataSet.copy().groupBy(new String[] {"group"}).count("count").finish();
       // Only rows with has_receipt '1' are counted here.
       DataSet receiptAcntDs = dataSet.filter("has_receipt= '1'").groupBy(new String[] {"group"})
               .count("count").finish();
       Iterator<Row> iterator =  acntDs.iterator();
       AcntCountInfo acntCountInfo;
       Map<Long,AcntCountInfo> result =  new HashMap<>(16);
       // The first pass sets each group's total and the second sets its receipt count, creating an
       // entry if the group is new. For example, group 7 with 5 enabled accounts, 2 of them with
       // receipts, ends as acntCount 5 and receiptAcntCount 2.
       while (iterator.hasNext()) {
           Row row = iterator.next();
           Long groupID = row.getLong("group");
           if (result.get(groupID) != null) {
               acntCountInfo = result.get(groupID);
           }else {
               acntCountInfo = new AcntCountInfo();
               result.put(groupID, acntCountInfo);
           }
           acntCountInfo.setAcntCount(row.getInteger("count"));
           
       }
       
       Iterator<Row> iterator2 =  receiptAcntDs.iterator();
       while (iterator2.hasNext()) {
           Row row = iterator2.next();
           Long groupID = row.getLong("group");
           if (result.get(groupID) != null) {
               acntCountInfo = result.get(groupID);
           }else {
               acntCountInfo = new AcntCountInfo();
               result.put(groupID, acntCountInfo);
           }
           acntCountInfo.setReceiptAcntCount(row.getInteger("count"));
       }
        return result;
        
        
    }
    
}

/*
 * Maintains the list of same-bank keywords for one bank version on a form with an editable entry
 * grid. When new form data is created, incomePageInit reads the bankVersionId custom parameter and
 * loads that bank version. It fills the bank number and name and rebuilds the grid from the stored
 * keyword records, keeping each record's id in a hidden word_id column. The update_bank_word
 * operation validates the grid and splits the rows into those with a stored id and new ones.
 * handleBankWordSaveOrUpdate then updates, inserts and deletes records, writes new ids back into
 * the grid and refreshes the keyword cache.
 */
package kd.ebg.aqap.formplugin.plugin.bankversion;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.entity.bank.SameBankKeyWordEntity;
import kd.ebg.aqap.common.model.repository.SameBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

import org.springframework.util.CollectionUtils;

public class SameBankKeyWordPlugin extends AbstractFormPlugin implements RowClickEventListener, BeforeF7SelectListener {

    private static final String FIELD_KEY_BANK_KEYWORD = "aqap_same_bank_keyword";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs only when new form data is created, so the grid is filled from stored keywords then
        // and not on every bind.
        incomePageInit();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    public void incomePageInit() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        // Without custom parameters, or without a bankVersionId value, nothing is loaded and the
        // form stays as created; a non-numeric id makes parseLong throw.
        if (!CollectionUtils.isEmpty(paramMap)) {
            String bankVersionIdString = (String) paramMap.get("bankVersionId");

            if (!StringUtil.isNullOrEmpty(bankVersionIdString)) {
                Long bankVersionId = Long.parseLong(bankVersionIdString);
                BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
                DynamicObject bankDynamicObject = bankVersionRepository.loadDynamicObjectByID(bankVersionId);

                String bankVersion = bankDynamicObject.getString("number");
                String name = bankDynamicObject.getString("name");

                this.getModel().setValue("bank_number", bankVersion);
                this.getModel().setValue("bank_name", name);

                // The values are also set directly on the data entity; beforeDoOperation later
                // reads bank_number from there and uses it as the bank version key for saving.
                this.getModel().getDataEntity().set("bank_number", bankVersion);
                this.getModel().getDataEntity().set("bank_name", name);

                SameBankKeyWordsRepository bankKeyWordsRepository = SpringContextUtil.getBean(SameBankKeyWordsRepository.class);
                // Stored keywords are looked up by the bank version number, not by the numeric id
                // parsed above; the save path passes the same number.
                List<SameBankKeyWordEntity> sameBankKeyWordEntities = bankKeyWordsRepository.findListByBankVersion(bankVersion);
                // Existing rows are cleared only when there is something to load, so with no
                // stored keywords the grid keeps the rows it already has.
                if (sameBankKeyWordEntities.size() > 0) {
                    IEntryOperate entryOperate = this.getModel();
                    entryOperate.deleteEntryData("entryentity");
                }
                for (int i = 0; i < sameBankKeyWordEntities.size(); i++){
                    SameBankKeyWordEntity sameBankKeyWordEntity = sameBankKeyWordEntities.get(i);
                    String bankWord = sameBankKeyWordEntity.getBankKey();
                    long id = sameBankKeyWordEntity.getId();

                    addRow(bankWord, id);
                }
                // word_id is hidden whether or not any rows were loaded; its value decides between
                // update and insert when saving.
                this.getView().setVisible(Boolean.FALSE, new String[]{"word_id"});
            }
        }
    }

    /**
     * 新增单据体行
     *
     * @param bankWord 新增行第一个字段值
     */

    private void addRow(String bankWord, long id) {
        // The index returned by createNewEntryRow makes both setValue calls target the new row.
        IEntryOperate entryOperate = this.getModel();
        int row = entryOperate.createNewEntryRow("entryentity");
        this.getModel().setValue("bank_key", bankWord, row);
        this.getModel().setValue("word_id", id, row);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        // Every other operation passes through unchanged; only update_bank_word validates and
        // persists the grid.
        if (StringUtils.equals("update_bank_word", formOperate.getOperateKey())) {
            String bankVersionId = (String) this.getModel().getDataEntity().get("bank_number");

            // Any message from checkTreeGrid cancels the operation before anything is written.
            String alertMsg = checkTreeGrid();
            if (!StringUtil.isNullOrEmpty(alertMsg)) {
                this.getView().showTipNotification(alertMsg);
                args.setCancel(true);
                return;
            }

            int rowCount = this.getModel().getEntryRowCount("entryentity");

            Map<Long, String> oldWordIdOfPage = Maps.newHashMapWithExpectedSize(16);

            Map<String, String> bankWordMaps = Maps.newHashMapWithExpectedSize(16);
            List<String> newWordIdOfPage = new ArrayList<>(16);
            Map<String, Integer> tabList = Maps.newHashMapWithExpectedSize(16);

            // Rows with a word_id go into oldWordIdOfPage as id to keyword, rows without one count
            // as new keywords. For example, rows ("abc", 7) and ("xyz", empty) give {7=abc}, [xyz]
            // and tabList {abc=0, xyz=1}.
            for (int i = 0; i < rowCount; i++) {
                DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", i);
                String bankWord = dynamicObject.getString("bank_key");
                String wordIdStr = dynamicObject.getString("word_id");
                if (StringUtil.isNotNil(bankWord)) {
                    // A repeated non-blank keyword cancels the whole save with a message naming
                    // it, so each keyword in tabList points to a single row.
                    if (bankWordMaps.containsKey(bankWord)) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("关键字：%s不是唯一，不能出现重复的关键字。", "SameBankKeyWordPlugin_5", "ebg-aqap-formplugin", new Object[0]),bankWord));
                        args.setCancel(true);
                        return;
                    } else {
                        bankWordMaps.put(bankWord, bankWord);
                    }
                }
                if (StringUtil.isNotNil(wordIdStr)) {
                    Long wordId = Long.parseLong(wordIdStr);
                    oldWordIdOfPage.put(wordId, bankWord);
                } else {
                    newWordIdOfPage.add(bankWord);
                }
                tabList.put(bankWord, i);
            }

            handleBankWordSaveOrUpdate(bankVersionId, oldWordIdOfPage, newWordIdOfPage, tabList);
        }
    }


    /**
     * 校验关键字中是否有特殊字符
     */
    public static boolean isSpecialChar(String str) {
        // Matches if the text holds any listed ASCII or full-width punctuation character, or a
        // newline, carriage return or tab; find() succeeds on the first hit anywhere. For example,
        // "ab_c" matches because of the underscore, while "a-b" and "a b" do not, since neither
        // the ASCII hyphen nor the space is in the class.
        String regEx = "[_`~!@#$%^&*+=|{}':;',\\[\\].<>/?~。@#￥%……&*——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * 用于处理页面行编辑，进行更新操作逻辑
     *
     * @param bankVersionId   当前银行版本
     * @param oldWordIdOfPage 当前页面已经存在wordid
     * @param newWordIdOfPage 当前页面未存在wordid
     * @param tabList         table中字段
     */
    public void handleBankWordSaveOrUpdate(String bankVersionId, Map<Long, String> oldWordIdOfPage,
                                           List<String> newWordIdOfPage, Map<String, Integer> tabList) {
        SameBankKeyWordsRepository bankKeyWordsRepository = SpringContextUtil.getBean(SameBankKeyWordsRepository.class);

        // Each stored record whose id is still on the page is updated with that row's keyword and
        // the current account as modifier; a stored id no longer on the page is queued for
        // deletion.
        List<SameBankKeyWordEntity> sameBankKeyWordList = bankKeyWordsRepository.findListByBankVersion(bankVersionId);
        List<Long> deleteIds = new ArrayList<Long>(16);

        sameBankKeyWordList.forEach(sameBankKeyWordEntity -> {
            Long wordId = sameBankKeyWordEntity.getId();
            if (oldWordIdOfPage.containsKey(sameBankKeyWordEntity.getId())) {
                String bankWord = oldWordIdOfPage.get(wordId);
                sameBankKeyWordEntity.setBankKey(bankWord);
                sameBankKeyWordEntity.setModifierid(RequestContext.get().getAccountId());
                bankKeyWordsRepository.update(sameBankKeyWordEntity);
            } else {
                deleteIds.add(wordId);
            }
        });

        // Each new keyword is saved enabled, with the current account as creator. The returned id
        // goes into word_id of its row, found through tabList, so a later save updates this record
        // instead of inserting it again.
        newWordIdOfPage.forEach(bankWord -> {
            SameBankKeyWordEntity sameBankKeyWordEntity = new SameBankKeyWordEntity();
            sameBankKeyWordEntity.setBankKey(bankWord);
            sameBankKeyWordEntity.setBankVersionId(bankVersionId);
            sameBankKeyWordEntity.setCreatorid(RequestContext.get().getAccountId());
            sameBankKeyWordEntity.setEnable(1);
            long recordId= bankKeyWordsRepository.save(sameBankKeyWordEntity);
            int row = tabList.get(bankWord);
            this.getModel().setValue("word_id", recordId, row);
        });
        // Deletions run after the updates and inserts and only use ids taken from the stored list.
        deleteIds.forEach(o -> {
            bankKeyWordsRepository.deleteById(o);
        });

        /** 初始化缓存**/
        List<String> keyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionId);
        // The cached keyword list for the bank version is replaced only when the service returns a
        // non-empty list.
        if (keyWords != null && !keyWords.isEmpty()) {
            BankBundleManager.getInstance().setKeyWords(bankVersionId, keyWords);
        }
    }

    /**
     * 单据体校验
     */
    public String checkTreeGrid() {
        // Returns an empty string when every row passes. Otherwise it returns the text for the
        // first failing row: its reasons joined by full-width commas, then the keyword and a line
        // break.
        String msg = "";
        StringBuilder sb = new StringBuilder();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");

        for (DynamicObject dynamicObject : entryentity) {
            // 分录中关键字
            String bankWord = dynamicObject.getString("bank_key");
            // 是否存在关键字不为空
            if (StringUtils.isEmpty(bankWord)) {
                sb.append(ResManager.loadKDString("关键字名称字段为空", "SameBankKeyWordPlugin_2", "ebg-aqap-formplugin", new Object[0])).append('，');
            }
            // 关键字不能包含特殊字符
            if (isSpecialChar(bankWord)) {
                sb.append(ResManager.loadKDString("关键字名称不能包含特殊字符", "SameBankKeyWordPlugin_3", "ebg-aqap-formplugin", new Object[0])).append('，');
            }

            // sb only gains text on a failing row, so this check ends the loop at the first bad
            // row and later rows are not examined.
            if (!StringUtils.isEmpty(sb.toString())) {
                sb.append(String.format(ResManager.loadKDString("关键字：%s。", "SameBankKeyWordPlugin_4", "ebg-aqap-formplugin", new Object[0]),bankWord)).append("\r\n");
                msg = sb.toString();
                break;
            }
        }
        return msg;
    }
}

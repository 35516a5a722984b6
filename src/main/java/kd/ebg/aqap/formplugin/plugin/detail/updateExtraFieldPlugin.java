/*
 * Lets a user edit one saved extra field of a bank version in a child form and save it back.
 * Before binding, it copies the parent's custom parameters into header fields and loads the record
 * whose key arrives as the "number" parameter into the interface combo and one entry row. On the
 * btn_save operation it validates that row, deletes the record under the original key, then saves
 * a new record keyed as bankVersionID|extra_field. Closing the form returns "create_success" to
 * the parent.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.aqap.common.model.repository.DetailExtraFieldRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class updateExtraFieldPlugin extends AbstractFormPlugin implements IBillPlugin {

    /**
     * Both repositories are looked up in the Spring context once, when the plugin instance is
     * created.
     */
    private DetailExtraFieldRepository detailExtraFieldRepository =  SpringContextUtil.getBean(DetailExtraFieldRepository.class);
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only btn_save is intercepted; every other operation goes on unchanged.
        if ("btn_save".equals(formOperate.getOperateKey())) {
            saveData(args);
        }
    }

    /**
     * Loads the record named by the "number" parameter and takes the first match, so at least one
     * must exist, since tmp.get(0) throws on an empty list. The combo gets a single item, the
     * record's own interface, so no other interface can be chosen here.
     */
    void setDefaultDataWhenUpdate(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String number = paramMap.get("number").toString();
        List<DetailExtraField> tmp = detailExtraFieldRepository.findByNumber(number);
        DetailExtraField detailExtraField = tmp.get(0);
        String combofield = detailExtraField.getDetail_interface();
        List<ComboItem> data = new ArrayList<>();
        data.add(new ComboItem(new LocaleString(combofield),combofield));
        ComboEdit comboEdit = this.getControl("combofield");
        comboEdit.setComboItems(data);
        this.getModel().getDataEntity().set("combofield",combofield);
        IEntryOperate entryOperate = this.getModel();
        // Clearing the entry first leaves exactly one row, which isRight, isRepeat and save all
        // read at index 0.
        entryOperate.deleteEntryData("entryentity");
        int row = entryOperate.createNewEntryRow("entryentity");
        this.getModel().setValue("extra_field",detailExtraField.getExtra_field(),row);
        this.getModel().setValue("description",detailExtraField.getDes(),row);
    }

    void saveData(BeforeDoOperationEventArgs args) {

        // 获取前端传来的参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String bankVersionID = paramMap.get("bankVersionID").toString();
        // This is the key of the record as it was opened, for example "1001|abc" for bank version
        // 1001 and field abc; deleteOne uses it to remove that record.
        String bankVersionIdAndExtraField = paramMap.get("number").toString();

        boolean right = isRight(bankVersionID,args);
        if (right) {
            // Deleting under the original key before saving means a renamed field replaces its old
            // record instead of leaving both, and an unchanged field does not end up stored twice.
            deleteOne(bankVersionIdAndExtraField);
            save(bankVersionID);
            this.getView().showTipNotification(MultiLang.getAddNewSuccessTip());
        }

    }

    /**
     * Builds a fresh detail_extra_field_r object from the form rather than updating the loaded
     * one. Tenant ID and user name come from the current request context, and only the first entry
     * row is read.
     */
    void save( String bankVersionID){

        // 获取当前登录信息
        String customID = RequestContext.get().getTenantId();
        String modifier = RequestContext.get().getUserName();

        String detailInterface = (String)this.getModel().getValue("combofield");
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("detail_extra_field_r");
        IEntryOperate entryOperate = this.getModel();
        DynamicObjectCollection collection = entryOperate.getEntryEntity("entryentity");
        DynamicObject d = collection.get(0);
        String finalField = d.getString("extra_field");
        String des = d.getString("description");
        // Same key format that isRepeat checks and deleteOne removes, so a later edit of this
        // record can find it.
        dataEntity.set("number",bankVersionID+"|"+finalField);// unique
        dataEntity.set("group",bankVersionRepository.loadDynamicObjectByBankVersionID(bankVersionID));
        dataEntity.set("detail_interface",detailInterface);
        dataEntity.set("custom_id",customID);
        dataEntity.set("extra_field",finalField);
        dataEntity.set("description",des);
        dataEntity.set("spare","");
        dataEntity.set( "updatename", modifier);
        dataEntity.set( "modifytime", new Date() );

        DynamicObject[] dataEntities = new DynamicObject[1];
        dataEntities[0] = dataEntity;
        SaveServiceHelper.save(dataEntities);
    }
    /**
     * Checks run in order: interface chosen, field letters and digits only, no duplicate key. The
     * first failure shows an error, cancels the operation through args and returns false. For
     * example, "ab_1" fails on the underscore, and an empty field fails because the pattern needs
     * at least one character.
     */
    private boolean isRight(String bankVersionID,BeforeDoOperationEventArgs args) {

        DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity",0);
        String extraField = dynamicObject.getString("extra_field");
        String combofield = (String)this.getModel().getDataEntity().get("combofield");
        if (StringUtil.isNil(combofield)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，交易明细接口必选。", "updateExtraFieldPlugin_0", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        if(!extraField.matches("^[a-z0-9A-Z]+$")){
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，扩展字段只能包含字母和数字。", "updateExtraFieldPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        else if (isRepeat(bankVersionID)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，扩展字段重复。", "updateExtraFieldPlugin_2", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;

    }
    // 修改前删除之前的
    void deleteOne(String bankversionidAndExtraField){
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("number","=",bankversionidAndExtraField);
        DeleteServiceHelper.delete("detail_extra_field_r", qFilters);
    }

	/**
     * 判断当前的扩展字段是否重复
     *
     * @param bankVersionID 当前银行版本ID
     * @return 是否重复
     */
    private Boolean isRepeat(String bankVersionID) {
        DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", 0);
        // Built like the key in save, so bank version 1001 with field "abc" gives "1001|abc".
        String number = bankVersionID+"|"+dynamicObject.getString("extra_field");
        // 正在修改的记录本身不算重复
        String originalNumber = String.valueOf(this.getView().getFormShowParameter().getCustomParams().get("number"));
        // If the parameter is absent, String.valueOf gives "null", which contains no "|" and so
        // never equals a built key.
        if (number.equals(originalNumber)) {
            return false;
        }
        List<DetailExtraField> result ;
        result = detailExtraFieldRepository.findByNumber(number);
        // Any stored record with this key counts as a duplicate.
        return result.size() > 0;
    }



    /**
     * Runs before binding, so the header and the single entry row are filled before the form is
     * shown. The modified date shown is the current time, not the record's.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 从父页面传来的参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        this.getModel().setValue("bankversion",paramMap.get("bankName"));
        this.getModel().setValue("bankversionid",paramMap.get("bankVersionID"));
        this.getModel().setValue("modifier",paramMap.get("modifier"));
        this.getModel().setValue("modifieddate",DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        setDefaultDataWhenUpdate();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the unsaved-change prompt on close. The parent receives "create_success" on
        // every close, whether or not a save happened.
        e.setCheckDataChange(false);
        //关闭子页面之前通知父页面刷新数据
        this.getView().returnDataToParent("create_success");
    }
}

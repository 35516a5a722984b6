// Stand-in for the Cosmic platform's view of an opened form or bill (kd.bos.mvc): the host's form engine builds one per
// opened form from its metadata (a settings resource the app ships, see host.Forms), gives it the form's plug-ins and
// fires their events: open (open()), a field set by the user (setValueByUser), a button click (click), a toolbar item
// (clickItem: beforeItemClick, its operation, itemClick), an operation (invokeOperation: beforeDoOperation, the
// operation, afterDoOperation), a base-data picker (f7) or quick add (quickAddNew), a closed child form (closedCallBack),
// an upload, a hyperlink cell, a custom event.
// It records what the code asks it to show: visibility and enabling of controls, notifications, forms shown, operations
// invoked, urls, data returned to the parent; state() prints it with the data model's values.
package kd.bos.mvc.base;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.orm.ORM;

public class BaseView implements IFormView {

    /** The host's form engine, as a view needs it: opens the form a parameter names (null when it has none) and hears of closed views. */
    public interface Engine {
        BaseView open(FormShowParameter parameter, BaseView parent);

        void closed(BaseView view, Object returnData);
    }

    protected final JSONObject spec;
    protected final FormShowParameter showParameter;
    protected final BaseView parent;
    protected final Engine engine;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected FormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final JSONArray messages = new JSONArray();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;
    private String f7Field;
    private int f7Row;

    public BaseView(JSONObject spec, FormShowParameter showParameter, BaseView parent, Engine engine) {
        this.spec = spec;
        this.showParameter = showParameter;
        this.parent = parent;
        this.engine = engine;
        this.model = new FormDataModel(entityType());
        model.setListeners(e -> plugins.forEach(p -> p.propertyChanged(e)), e -> plugins.forEach(p -> p.afterAddRow(e)));
        createControls();
    }

    // ---- metadata ----

    /** The entity type the metadata gives: "id" and each field (text, locale, date, basedata with its entity, combo), entries with theirs. */
    protected MainEntityType entityType() {
        MainEntityType type = new MainEntityType(getEntityId());
        type.addProperty(property("id", "text"));
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((k, v) -> type.addProperty(property(k, v)));
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((k, v) -> {
                EntryProp entry = new EntryProp();
                entry.setName(k);
                JSONObject entryFields = v instanceof JSONObject ? ((JSONObject) v).getJSONObject("fields") : null;
                if (entryFields != null) {
                    entryFields.forEach((fk, fv) -> entry.addProperty(property(fk, fv)));
                }
                type.addProperty(entry);
            });
        }
        return type;
    }

    private static DynamicSimpleProperty property(String name, Object field) {
        String kind = field instanceof JSONObject ? ((JSONObject) field).getString("type") : String.valueOf(field);
        DynamicSimpleProperty p;
        if ("locale".equals(kind)) {
            p = new MuliLangTextProp();
        } else if ("date".equals(kind)) {
            p = new DateProp();
        } else if ("basedata".equals(kind)) {
            BasedataProp b = new BasedataProp();
            b.setBaseEntityId(((JSONObject) field).getString("entity"));
            p = b;
        } else {
            p = new TextProp();
        }
        p.setName(name);
        p.setPrimaryKey("id".equals(name));
        return p;
    }

    private static String kind(Object field) {
        return field instanceof JSONObject ? ((JSONObject) field).getString("type") : String.valueOf(field);
    }

    /** Controls of the metadata: an editor per field, a grid per entry, and the declared controls (toolbars with their items, buttons, containers, labels, ...). */
    private void createControls() {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((k, v) -> register(fieldEdit(k, kind(v))));
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((k, v) -> {
                EntryGrid grid = new EntryGrid();
                grid.setKey(k);
                register(grid);
                JSONObject entryFields = v instanceof JSONObject ? ((JSONObject) v).getJSONObject("fields") : null;
                if (entryFields != null) {
                    entryFields.forEach((fk, fv) -> {
                        FieldEdit edit = fieldEdit(fk, kind(fv));
                        edit.setView(this);
                        grid.getFieldEdits().add(edit);
                        register(edit);
                    });
                }
            });
        }
        JSONObject declared = spec.getJSONObject("controls");
        if (declared != null) {
            declared.forEach((k, v) -> register(control(k, v)));
        }
    }

    private static FieldEdit fieldEdit(String key, String kind) {
        FieldEdit edit;
        switch (kind) {
            case "basedata":
                edit = new BasedataEdit();
                break;
            case "combo":
                edit = new ComboEdit();
                break;
            case "mulcombo":
                edit = new MulComboEdit();
                break;
            case "date":
                edit = new DateEdit();
                break;
            default:
                edit = new TextEdit();
        }
        edit.setKey(key);
        return edit;
    }

    private static Control control(String key, Object declared) {
        String kind = kind(declared);
        Control c;
        switch (kind) {
            case "toolbar":
                Toolbar toolbar = new Toolbar();
                JSONObject items = ((JSONObject) declared).getJSONObject("items");
                if (items != null) {
                    items.forEach((item, op) -> toolbar.getItems().put(item.toLowerCase(Locale.ROOT), op == null ? null : String.valueOf(op)));
                }
                c = toolbar;
                break;
            case "button":
                Button button = new Button();
                if (declared instanceof JSONObject) {
                    button.setOperationKey(((JSONObject) declared).getString("operation"));
                }
                c = button;
                break;
            case "container":
                c = new Container();
                break;
            case "label":
                c = new Label();
                break;
            case "codeedit":
                c = new CodeEdit();
                break;
            case "attachmentpanel":
                c = new AttachmentPanel();
                break;
            case "treeview":
                c = new TreeView();
                break;
            case "billlist":
                c = new BillList();
                break;
            case "pointlinechart":
                c = new PointLineChart();
                break;
            case "histogramchart":
                c = new HistogramChart();
                break;
            default:
                c = new Control();
        }
        c.setKey(key);
        return c;
    }

    protected void register(Control control) {
        if (control.getView() == null) {
            control.setView(this);
        }
        controls.put(control.getKey().toLowerCase(Locale.ROOT), control);
    }

    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    // ---- opening ----

    /**
     * Opens the form: initialize, registerListener, loadCustomControlMetas, getEntityType (the type a plug-in gives
     * replaces the metadata's), then with a primary key and not ADDNEW the stored row is loaded (afterLoadData), else
     * createNewData and afterCreateNewData (the metadata's defaults set); then beforeBindData and afterBindData. Values
     * set while opening fire no propertyChanged.
     */
    public void open() {
        EventObject e = new EventObject(this);
        plugins.forEach(IFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(this);
        plugins.forEach(p -> p.loadCustomControlMetas(metas));
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(model.getDataEntityType());
        plugins.forEach(p -> p.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            model = new FormDataModel(typeArgs.getNewEntityType());
            model.setListeners(ev -> plugins.forEach(p -> p.propertyChanged(ev)), ev -> plugins.forEach(p -> p.afterAddRow(ev)));
        }
        model.beginInit();
        try {
            Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
            if (pk != null && showParameter.getStatus() != OperationStatus.ADDNEW && model.load(pk)) {
                plugins.forEach(p -> p.afterLoadData(e));
            } else {
                BizDataEventArgs data = new BizDataEventArgs();
                plugins.forEach(p -> p.createNewData(data));
                model.createNewData(data.getDataEntity(), defaults());
                plugins.forEach(p -> p.afterCreateNewData(e));
            }
            plugins.forEach(p -> p.beforeBindData(e));
            plugins.forEach(p -> p.afterBindData(e));
        } finally {
            model.endInit();
        }
    }

    /** The metadata's default values; a bill opened from a tree list has its group field (the metadata's "treeField", default "group") set to the focused node. */
    protected Map<String, Object> defaults() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((k, v) -> {
                if (v instanceof JSONObject && ((JSONObject) v).containsKey("default")) {
                    defaults.put(k, ((JSONObject) v).get("default"));
                }
            });
            Object parent = showParameter.getCustomParam("tree_parent_id");
            String treeField = spec.getString("treeField") != null ? spec.getString("treeField") : "group";
            if (parent instanceof Map && fields.containsKey(treeField)) {
                defaults.put(treeField, ((Map<?, ?>) parent).get("value"));
            }
        }
        return defaults;
    }

    // ---- events the user causes ----

    /** The user sets a field (an entry field on the row). */
    public void setValueByUser(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    /** The user clicks a control: beforeClick to its listeners (one may cancel), its operation if it has one, then click. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + getFormId());
        }
        List<ClickListener> listeners = control instanceof Button ? ((Button) control).getClickListeners()
                : control instanceof TextEdit ? ((TextEdit) control).getClickListeners() : new ArrayList<>();
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener l : new ArrayList<>(listeners)) {
            l.beforeClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        if (control instanceof Button && ((Button) control).getOperationKey() != null) {
            invokeOperation(((Button) control).getOperationKey());
        }
        for (ClickListener l : new ArrayList<>(listeners)) {
            l.click(new EventObject(control));
        }
    }

    /** The user clicks a toolbar item: beforeItemClick (one may cancel), the item's operation, then itemClick. */
    public void clickItem(String itemKey) {
        String item = itemKey.toLowerCase(Locale.ROOT);
        Toolbar toolbar = null;
        for (Control c : controls.values()) {
            if (c instanceof Toolbar && ((Toolbar) c).getItems().containsKey(item)) {
                toolbar = (Toolbar) c;
            }
        }
        if (toolbar == null) {
            throw new IllegalArgumentException("no toolbar item " + itemKey + " on " + getFormId());
        }
        String op = toolbar.getItems().get(item);
        List<ItemClickListener> listeners = new ArrayList<>(toolbar.getItemClickListeners());
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, item, op);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        if (op != null) {
            invokeOperation(op);
        }
        ItemClickEvent click = new ItemClickEvent(toolbar, item, op);
        listeners.forEach(l -> l.itemClick(click));
    }

    /** The user opens the picker of a base-data field (an entry field on the row): beforeF7Select to its listeners, then the picker list (a child view). */
    public BaseView f7(String key, int row) {
        BasedataEdit edit = getControl(key);
        ListShowParameter picker = ShowFormHelper.createShowListForm(model.getDataEntityType().getBaseEntityId(key), false, 0, true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, model.getDataEntityType().getProperty(key), picker);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        shownForms.add(picker);
        BaseView child = engine.open(picker, this);
        if (child != null) {
            child.f7Field = key;
            child.f7Row = row;
        }
        return child;
    }

    /** The user asks to add a new row of a base-data field's entity: beforeQuickAddNew (one may cancel), then its bill. */
    public void quickAddNew(String key) {
        BasedataEdit edit = getControl(key);
        BeforeQuickAddNewEvent event = new BeforeQuickAddNewEvent(edit);
        for (BeforeQuickAddNewListener l : new ArrayList<>(edit.getBeforeQuickAddNewListeners())) {
            l.beforeQuickAddNew(event);
        }
        if (!event.isCancel()) {
            BaseShowParameter bill = new BaseShowParameter();
            bill.setFormId(model.getDataEntityType().getBaseEntityId(key));
            showForm(bill);
        }
    }

    /** The user clicks a hyperlink cell of an entry grid. */
    public void hyperLinkClick(String entryKey, String fieldName, int row) {
        EntryGrid grid = getControl(entryKey);
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperClickListeners())) {
            l.hyperLinkClick(new HyperLinkClickEvent(grid, fieldName, row));
        }
    }

    /** The user uploads files to (remove: removes them from) an attachment panel: upload and afterUpload (or remove) to its listeners. */
    public void upload(String key, Object[] urls, boolean remove) {
        AttachmentPanel panel = getControl(key);
        UploadEvent event = new UploadEvent(panel, urls);
        for (UploadListener l : new ArrayList<>(panel.getUploadListeners())) {
            if (remove) {
                l.remove(event);
            } else {
                l.upload(event);
                l.afterUpload(event);
            }
        }
    }

    /** A control of the page sends a custom event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(this, key, eventName, eventArgs);
        plugins.forEach(p -> p.customEvent(args));
    }

    /** The user selects rows of an entry grid. */
    public void selectEntryRows(String entryKey, int[] rows) {
        ((EntryGrid) getControl(entryKey)).setSelectRows(rows);
    }

    /** A child form this view showed has closed: its callback (if any) tells the plug-in that asked; a picker sets its field. */
    public void childClosed(BaseView child, Object data) {
        if (child.f7Field != null) {
            if (data instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) data).isEmpty()) {
                ListSelectedRowCollection rows = (ListSelectedRowCollection) data;
                model.setValue(child.f7Field, rows.get(0).getPrimaryKeyValue(), child.f7Row);
                BasedataEdit edit = getControl(child.f7Field);
                for (AfterF7SelectListener l : new ArrayList<>(edit.getAfterF7SelectListeners())) {
                    l.afterF7Select(new AfterF7SelectEvent(edit, rows));
                }
            }
            return;
        }
        CloseCallBack callBack = child.showParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
        }
    }

    // ---- operations ----

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /** The type of an operation key: the metadata's "operations" map, else the key itself. */
    protected String operationType(String key) {
        JSONObject ops = spec.getJSONObject("operations");
        return ops != null && ops.containsKey(key) ? ops.getString(key) : key;
    }

    /** Runs an operation: beforeDoOperation (a plug-in may cancel: null is returned), the operation, afterDoOperation. */
    public OperationResult operate(String key) {
        int index = operations.size();
        operations.add(key);
        FormOperate operate = new FormOperate(key, selectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            operations.set(index, key + " (cancelled)");
            return null;
        }
        OperationResult result = execute(key, operationType(key));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /**
     * What an operation does itself: "save" stores the data entity (a bill's, without form-only properties) in its
     * entity's table (a new bill is then edited: status EDIT, its primary key), "newentry" adds a row to the form's entry,
     * "close" closes; the others (e.g. "donothing") do nothing.
     */
    protected OperationResult execute(String key, String type) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        switch (type) {
            case "save":
                if ("bill".equals(spec.getString("type"))) {
                    DynamicObject row = ORM.save(model.toStoredRow());
                    model.getDataEntity().set("id", row.getPkValue());
                    model.setDataChanged(false);
                    if (showParameter instanceof BaseShowParameter && showParameter.getStatus() == OperationStatus.ADDNEW) {
                        showParameter.setStatus(OperationStatus.EDIT);
                        ((BaseShowParameter) showParameter).setPkId(row.getPkValue());
                    }
                }
                break;
            case "newentry":
                model.createNewEntryRow(entryKey());
                break;
            case "close":
                close();
                break;
            default:
        }
        return result;
    }

    private String entryKey() {
        JSONObject entries = spec.getJSONObject("entries");
        if (entries == null || entries.isEmpty()) {
            throw new IllegalStateException(getFormId() + " has no entry");
        }
        return entries.keySet().iterator().next();
    }

    // ---- IFormView ----

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        Control control = controls.get(key.toLowerCase(Locale.ROOT));
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key.toLowerCase(Locale.ROOT));
            for (IFormPlugin p : new ArrayList<>(plugins)) {
                p.onGetControl(args);
            }
            control = args.getControl();
            if (control != null) {
                register(control);
            }
        }
        return (T) control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getEntityId() {
        String entity = spec.getString("entity");
        return entity != null ? entity : getFormId();
    }

    @Override
    public String getFormId() {
        return showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).getBillFormId() != null
                ? showParameter.getFormId() + ":" + ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key.toLowerCase(Locale.ROOT), value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key.toLowerCase(Locale.ROOT), value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key.toLowerCase(Locale.ROOT) + "[" + row + "]", value);
        }
    }

    /** Whether the control is shown: as the code last set it, else true. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key.toLowerCase(Locale.ROOT)));
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key.toLowerCase(Locale.ROOT), metadata);
    }

    /** Indexes the controls by key; a key that already has a control keeps it (and its listeners). */
    @Override
    public void createControlIndex(List<Control> list) {
        for (Control c : list) {
            if (c.getKey() != null && !controls.containsKey(c.getKey())) {
                register(c);
            }
            if (c instanceof Container) {
                createControlIndex(((Container) c).getItems());
            }
        }
    }

    /** Records the form and opens it (as the top view) when the engine knows it. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        engine.open(parameter, this);
    }

    private void message(String type, String text) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("text", text);
        messages.add(m);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showSuccessNotification(String message, int millis) {
        message("success", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void invokeOperation(String operateKey) {
        operate(operateKey);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the view: beforeClosed to its plug-ins, then the engine hands the returned data to the parent. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(event));
        closed = true;
        engine.closed(this, returnData);
    }

    public boolean isClosed() {
        return closed;
    }

    public BaseView getParent() {
        return parent;
    }

    @Override
    public void openUrl(String url) {
        urls.add(url);
    }

    @Override
    public void download(String url) {
        urls.add(url);
    }

    public JSONArray getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    // ---- state ----

    /** What the view shows: its form, status, values, controls hidden/shown/enabled, messages, forms shown, operations run (not its page cache, which may hold secrets). */
    public JSONObject state() {
        JSONObject s = new JSONObject(true);
        s.put("form", getFormId());
        s.put("entity", getEntityId());
        s.put("status", showParameter.getStatus() == null ? null : showParameter.getStatus().name());
        if (closed) {
            s.put("closed", true);
        }
        s.put("values", values(model.getDataEntity()));
        putKeys(s, "hidden", visible, false);
        putKeys(s, "shown", visible, true);
        putKeys(s, "disabled", enabled, false);
        putKeys(s, "enabled", enabled, true);
        JSONObject panels = new JSONObject(true);
        JSONObject combos = new JSONObject(true);
        JSONObject texts = new JSONObject(true);
        for (Control c : controls.values()) {
            if (c instanceof Container && !((Container) c).getAddedControls().isEmpty()) {
                panels.put(c.getKey(), ((Container) c).getAddedControls());
            } else if (c instanceof ComboEdit && !((ComboEdit) c).getComboItems().isEmpty()) {
                JSONArray items = new JSONArray();
                for (ComboItem item : ((ComboEdit) c).getComboItems()) {
                    items.add(item.getValue());
                }
                combos.put(c.getKey(), items);
            } else if (c instanceof Label && ((Label) c).getText() != null) {
                texts.put(c.getKey(), ((Label) c).getText());
            } else if (c instanceof CodeEdit && ((CodeEdit) c).getText() != null) {
                texts.put(c.getKey(), ((CodeEdit) c).getText());
            }
        }
        putIfAny(s, "panels", panels);
        putIfAny(s, "combos", combos);
        putIfAny(s, "texts", texts);
        putIfAny(s, "metadata", new JSONObject(new LinkedHashMap<>(controlMetadata)));
        s.put("messages", messages);
        JSONArray forms = new JSONArray();
        for (FormShowParameter p : shownForms) {
            forms.add(showParameterState(p));
        }
        putIfAny(s, "forms", forms);
        putIfAny(s, "operations", new JSONArray(new ArrayList<>(operations)));
        putIfAny(s, "urls", new JSONArray(new ArrayList<>(urls)));
        if (returnData != null) {
            s.put("returned", printable(returnData));
        }
        return s;
    }

    private static void putKeys(JSONObject s, String name, Map<String, Boolean> map, boolean value) {
        JSONArray keys = new JSONArray();
        map.forEach((k, v) -> {
            if (v != null && v == value) {
                keys.add(k);
            }
        });
        putIfAny(s, name, keys);
    }

    protected static void putIfAny(JSONObject s, String name, Object value) {
        if (value instanceof Map && ((Map<?, ?>) value).isEmpty() || value instanceof List && ((List<?>) value).isEmpty()) {
            return;
        }
        s.put(name, value);
    }

    protected static JSONObject showParameterState(FormShowParameter p) {
        JSONObject f = new JSONObject(true);
        f.put("formId", p.getFormId());
        if (p instanceof ListShowParameter) {
            ListShowParameter l = (ListShowParameter) p;
            f.put("billFormId", l.getBillFormId());
            JSONArray filters = new JSONArray();
            l.getListFilterParameter().all().forEach(q -> filters.add(String.valueOf(q)));
            l.getTreeFilterParameter().all().forEach(q -> filters.add("tree: " + q));
            putIfAny(f, "filters", filters);
        }
        if (p instanceof BaseShowParameter && ((BaseShowParameter) p).getPkId() != null) {
            f.put("pkId", ((BaseShowParameter) p).getPkId());
        }
        f.put("status", p.getStatus() == null ? null : p.getStatus().name());
        if (p.getCaption() != null) {
            f.put("caption", p.getCaption());
        }
        f.put("showType", String.valueOf(p.getOpenStyle().getShowType()));
        JSONObject params = new JSONObject(true);
        p.getCustomParams().forEach((k, v) -> params.put(k, printable(v)));
        putIfAny(f, "params", params);
        return f;
    }

    /** Values of a row as printed: references as their number (else id), texts by locale as the current one, dates as text. */
    public static JSONObject values(DynamicObject row) {
        JSONObject values = new JSONObject(true);
        for (String name : row.propertyNames()) {
            values.put(name, printable(row.get(name)));
        }
        return values;
    }

    public static Object printable(Object v) {
        if (v instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            for (DynamicObject d : (DynamicObjectCollection) v) {
                rows.add(values(d));
            }
            return rows;
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            Object number = d.get("number");
            return number != null ? printable(number) : printable(d.getPkValue());
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof ListSelectedRowCollection) {
            JSONArray rows = new JSONArray();
            for (ListSelectedRow r : (ListSelectedRowCollection) v) {
                rows.add(r.getNumber() != null ? r.getNumber() : r.getPrimaryKeyValue());
            }
            return rows;
        }
        if (v instanceof DynamicObjectType) {
            return ((DynamicObjectType) v).getName();
        }
        return v;
    }

    /** The page cache of a view: text values; expireAfter(seconds) drops them that long after they were put. */
    private static final class PageCache implements IPageCache {

        private final Map<String, String> values = new LinkedHashMap<>();
        private long expireAt = Long.MAX_VALUE;

        @Override
        public String get(String key) {
            if (System.currentTimeMillis() > expireAt) {
                values.clear();
                expireAt = Long.MAX_VALUE;
            }
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public void expireAfter(int seconds) {
            expireAt = System.currentTimeMillis() + seconds * 1000L;
        }
    }

    /** Convenience for the engine: runs the consumer on each plug-in. */
    protected void each(Consumer<IFormPlugin> hook) {
        new ArrayList<>(plugins).forEach(hook);
    }
}

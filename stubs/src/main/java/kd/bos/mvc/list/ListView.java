// Stand-in for the Cosmic platform's view of an opened list (kd.bos.mvc): the rows of its entity ("billFormId") that
// pass its filters, shown a page at a time; on a tree list a tree of groups (rows of the tree's entity) whose focused
// node filters the list. Loading fires setFilter, beforeCreateListDataProvider (a plug-in may give its own provider),
// then the provider's getData and getRealCount, then packageData per shown column. The user selects rows, focuses a
// node, searches the filter container; the list's own operations are refresh, delete (the selected rows), new, modify
// and view (its bill, with the focused node as "tree_parent_id"), and a picker's ok (returns the selected rows).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.resource.ResManager;

public class ListView extends BaseView {

    public static final String ROOT_ID = "0";

    private final BillList billList = new BillList();
    private final TreeView treeView = new TreeView();
    private final TreeListView treeListView = new TreeListView();
    private final ControlFilters controlFilters = new ControlFilters();
    private final List<QFilter> searchFilters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private int count;
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(JSONObject spec, ListShowParameter showParameter, BaseView parent, Engine engine) {
        super(spec, showParameter, parent, engine);
        billList.setKey("billlistap");
        billList.setRefresher(this::refresh);
        register(billList);
        if (spec.containsKey("tree")) {
            treeView.setKey("treeview");
            register(treeView);
        }
    }

    /** Opens the list: initialize, registerListener, initTreeToolbar (tree lists), beforeCreateListColumns, filterContainerInit, the first load, beforeBindData, afterBindData. */
    @Override
    public void open() {
        EventObject e = new EventObject(this);
        each(IFormPlugin::initialize);
        each(p -> p.registerListener(e));
        if (spec.containsKey("tree")) {
            each(p -> {
                if (p instanceof AbstractTreeListPlugin) {
                    ((AbstractTreeListPlugin) p).initTreeToolbar(e);
                }
            });
            buildTree();
        }
        BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs(this);
        for (String c : columns()) {
            columns.getListColumns().add(() -> c);
        }
        eachList(p -> p.beforeCreateListColumns(columns));
        FilterContainerInitEvent init = new FilterContainerInitEvent();
        JSONObject filters = spec.getJSONObject("filters");
        if (filters != null) {
            filters.keySet().forEach(f -> init.getCommonFilterColumns().add(new CommonFilterColumn(f)));
        }
        filterColumns.addAll(init.getCommonFilterColumns());
        eachList(p -> p.filterContainerInit(new FilterContainerInitArgs(this, init)));
        model.createNewData(null, new LinkedHashMap<>());
        load();
        each(p -> p.beforeBindData(e));
        each(p -> p.afterBindData(e));
    }

    private void eachList(java.util.function.Consumer<IListPlugin> hook) {
        each(p -> {
            if (p instanceof IListPlugin) {
                hook.accept((IListPlugin) p);
            }
        });
    }

    private List<String> columns() {
        return strings(spec.getJSONArray("columns"));
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            array.forEach(c -> list.add(String.valueOf(c)));
        }
        return list;
    }

    /** The tree: root "全部" and a node per row of the tree entity passing its filter, in the tree model's "order". */
    private void buildTree() {
        JSONObject tree = spec.getJSONObject("tree");
        TreeNode root = new TreeNode(null, ROOT_ID, ResManager.loadKDString("全部", "ListView_0", "bos-list"));
        Object order = treeListView.getTreeModel().getQueryParas().get("order");
        String filter = tree.getString("filter");
        List<DynamicObject> nodes = ORM.select(tree.getString("entity"), filter == null ? null : new QFilter[]{QFilter.of(filter)},
                order != null ? String.valueOf(order) : "number");
        for (DynamicObject row : nodes) {
            root.addChild(new TreeNode(ROOT_ID, ORM.toStr(row.getPkValue()), ORM.toStr(row.get(tree.getString("text") == null ? "name" : tree.getString("text")))));
        }
        treeListView.setRoot(root);
        treeView.focusNode(root);
    }

    /** Loads the list: setFilter, beforeCreateListDataProvider, getData (the first page), getRealCount, packageData. */
    public void load() {
        SetFilterEvent setFilter = new SetFilterEvent(this);
        eachList(p -> p.setFilter(setFilter));
        List<QFilter> filters = new ArrayList<>(setFilter.getQFilters());
        if (spec.getString("filter") != null) {
            filters.add(QFilter.of(spec.getString("filter")));
        }
        filters.addAll(((ListShowParameter) showParameter).getListFilterParameter().all());
        filters.addAll(searchFilters);
        QFilter focus = focusFilter();
        if (focus != null) {
            filters.add(focus);
        }
        FilterParameter query = new FilterParameter();
        query.setQFilters(filters);
        billList.setQueryFilterParameter(query);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(billList);
        eachList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setContext(getEntityId(), billList.getQueryFilterParameter().getQFilters(), spec.getString("order"));
        Integer pageSize = spec.getInteger("pageSize");
        rows = provider.getData(0, pageSize == null ? 50 : pageSize);
        count = provider.getRealCount();
        List<String> comboColumns = strings(spec.getJSONArray("comboColumns"));
        billList.getCellStyles().clear();
        for (String c : columns()) {
            for (DynamicObject row : rows) {
                PackageDataEvent event = new PackageDataEvent(comboColumns.contains(c) ? new ComboColumnDesc(c) : new TextColumnDesc(c), row, row.get(c));
                eachList(p -> p.packageData(event));
            }
        }
        selected.removeIf(r -> rows.stream().noneMatch(row -> String.valueOf(r.getPrimaryKeyValue()).equals(ORM.toStr(row.getPkValue()))));
    }

    private QFilter focusFilter() {
        JSONObject tree = spec.getJSONObject("tree");
        Object id = treeView.getTreeState().getFocusNode().get("id");
        if (tree == null || id == null || ROOT_ID.equals(id)) {
            return null;
        }
        return new QFilter(tree.getString("field"), "=", Long.valueOf(String.valueOf(id)));
    }

    public void refresh() {
        load();
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    // ---- events the user causes ----

    /** The user selects the shown rows with these numbers or ids. */
    public void select(List<String> keys) {
        selected = new ListSelectedRowCollection();
        for (String key : keys) {
            for (DynamicObject row : rows) {
                if (key.equals(ORM.toStr(row.get("number"))) || key.equals(ORM.toStr(row.getPkValue()))) {
                    Object pk = row.getPkValue();
                    selected.add(new ListSelectedRow(pk instanceof Number ? (Object) ((Number) pk).longValue() : pk,
                            ORM.toStr(row.get("number")), ORM.toStr(row.get("name"))));
                }
            }
        }
        if (selected.size() < keys.size()) {
            throw new IllegalArgumentException("not all of " + keys + " are shown in " + getFormId());
        }
    }

    /** The user focuses the tree node with this id (or text) and the list reloads. */
    public void focus(String node) {
        TreeNode root = treeListView.getRoot();
        TreeNode found = root == null ? null : root.find(node);
        if (found == null && root != null) {
            for (TreeNode child : root.getChildren()) {
                if (node.equals(child.getText())) {
                    found = child;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no tree node " + node + " in " + getFormId());
        }
        treeView.focusNode(found);
        treeListView.getSelectedNodes().clear();
        treeListView.getSelectedNodes().add(treeView.getTreeState().getFocusNode());
        load();
    }

    /**
     * The user searches with the filter container (its common filters' values by field, the fast filter's by field):
     * the values become the filter controls' values and the search's filters (one value "=", several "in"; a date
     * filter's two values from the first day to the end of the second), then filterContainerSearchClick, then the list
     * reloads with those filters.
     */
    public void search(Map<String, Object> values, Map<String, Object> fast) {
        JSONObject types = spec.getJSONObject("filters") != null ? spec.getJSONObject("filters") : new JSONObject();
        Set<String> dates = new HashSet<>();
        types.forEach((k, v) -> {
            if ("date".equals(v)) {
                dates.add(k);
            }
        });
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, new SearchClickEvent(this, values), dates);
        values.forEach((field, v) -> {
            List<?> chosen = v instanceof List ? (List<?>) v : Collections.singletonList(v);
            controlFilters.setFilter(field, new ArrayList<>(chosen));
            if (chosen.isEmpty() || chosen.stream().anyMatch(o -> o == null || o instanceof Map || "".equals(o))) {
                return;
            }
            if (dates.contains(field) && chosen.size() == 2) {
                Date end = new Date(ORM.toDate(chosen.get(1)).getTime() + 24L * 3600 * 1000);
                args.getFilterParameter().getQFilters().add(new QFilter(field, ">=", ORM.toDate(chosen.get(0))).and(new QFilter(field, "<", end)));
            } else if (!dates.contains(field)) {
                args.getFilterParameter().getQFilters().add(chosen.size() == 1 ? new QFilter(field, "=", chosen.get(0)) : new QFilter(field, "in", chosen));
            }
        });
        if (fast != null) {
            fast.forEach((field, v) -> {
                List<Object> chosen = new ArrayList<>(v instanceof List ? (List<?>) v : Collections.singletonList(v));
                Map<String, List<Object>> item = new LinkedHashMap<>();
                item.put("FieldName", new ArrayList<>(Collections.singletonList(field)));
                item.put("Value", chosen);
                args.getFastFilterValues().add(item);
                args.getFastQFilters().add(new QFilter(field, "in", chosen));
            });
        }
        eachList(p -> p.filterContainerSearchClick(args));
        searchFilters.clear();
        searchFilters.addAll(args.getFilterParameter().getQFilters());
        searchFilters.addAll(args.getFastQFilters());
        load();
    }

    /** The user opens the picker of a filter of the filter container: filterContainerBeforeF7Select; the filters the plug-ins give. */
    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        eachList(p -> p.filterContainerBeforeF7Select(event));
        return event.getQfilters();
    }

    /** A picker's OK: the selected rows go back to the form that opened it, and it closes. */
    public void ok() {
        returnDataToParent(selected);
        close();
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selected);
        return copy;
    }

    @Override
    protected OperationResult execute(String key, String type) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        switch (type) {
            case "refresh":
                load();
                return result;
            case "delete":
                for (ListSelectedRow row : selected) {
                    ORM.delete(getEntityId(), new QFilter[]{new QFilter("id", "=", row.getPrimaryKeyValue())});
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
                return result;
            case "new":
                openBill(OperationStatus.ADDNEW, null);
                return result;
            case "modify":
            case "edit":
                openBill(OperationStatus.EDIT, selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue());
                return result;
            case "view":
                openBill(OperationStatus.VIEW, selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue());
                return result;
            default:
                return super.execute(key, type);
        }
    }

    /** An operation; after a delete (and its afterDoOperation, which still sees the rows selected) the list reloads. */
    @Override
    public OperationResult operate(String key) {
        OperationResult result = super.operate(key);
        if (result != null && "delete".equals(operationType(key))) {
            load();
        }
        return result;
    }

    private void openBill(OperationStatus status, Object pk) {
        BaseShowParameter bill = new BaseShowParameter();
        bill.setFormId(spec.getString("bill") != null ? spec.getString("bill") : getEntityId());
        bill.setStatus(status);
        bill.setPkId(pk);
        Object focus = treeView.getTreeState().getFocusNode().get("id");
        if (spec.containsKey("tree") && focus != null && !ROOT_ID.equals(focus)) {
            JSONObject node = new JSONObject();
            node.put("value", focus);
            bill.setCustomParam("tree_parent_id", node);
        }
        showForm(bill);
    }

    // ---- state ----

    @Override
    public JSONObject state() {
        JSONObject s = super.state();
        s.remove("values");
        if (treeListView.getRoot() != null) {
            JSONObject tree = new JSONObject(true);
            JSONArray nodes = new JSONArray();
            treeListView.getRoot().getChildren().forEach(n -> nodes.add(n.getId() + " " + n.getText()));
            tree.put("nodes", nodes);
            tree.put("focus", treeView.getTreeState().getFocusNode().get("text"));
            s.put("tree", tree);
        }
        JSONArray shown = new JSONArray();
        List<String> columns = columns();
        for (DynamicObject row : rows) {
            if (columns.isEmpty()) {
                shown.add(values(row));
            } else {
                JSONObject r = new JSONObject(true);
                r.put("id", printable(row.getPkValue()));
                columns.forEach(c -> r.put(c, printable(row.get(c))));
                shown.add(r);
            }
        }
        s.put("rows", shown);
        s.put("count", count);
        JSONArray sel = new JSONArray();
        selected.forEach(r -> sel.add(r.getNumber() != null ? r.getNumber() : r.getPrimaryKeyValue()));
        putIfAny(s, "selected", sel);
        JSONObject combos = new JSONObject(true);
        for (FilterColumn c : filterColumns) {
            if (c instanceof CommonFilterColumn && !((CommonFilterColumn) c).getComboItems().isEmpty()) {
                JSONArray items = new JSONArray();
                ((CommonFilterColumn) c).getComboItems().forEach(i -> items.add(i.getValue() + " " + (i.getCaption() == null ? "" : i.getCaption().getLocaleValue())));
                combos.put(c.getFieldName(), items);
            }
        }
        putIfAny(s, "filterCombos", combos);
        JSONArray styles = new JSONArray();
        billList.getCellStyles().forEach(st -> styles.add(st.getRow() + " " + st.getFieldKey() + " " + st.getForeColor()));
        putIfAny(s, "cellStyles", styles);
        return s;
    }

    public static boolean isList(FormShowParameter p) {
        return p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null;
    }
}

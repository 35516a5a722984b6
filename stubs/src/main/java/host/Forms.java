// Stand-in for the Cosmic platform's form engine, the host's part: opens a form or a list with the plug-ins its
// metadata names (host.FormSettings, the apps' "cosmic-forms.json"), fires the events a user causes on the top open
// form, and prints what the forms show. A form a plug-in shows opens on top of the one that showed it when its
// metadata is known (else it is only recorded); closing it calls back the form below.
//   java -cp aqap.jar host.Forms <data file> <form> [event ...]
// <form> is a form id ("aqap_white_list") or a list "<list form>:<entity>" ("bos_list:aqap_white_list"). The data file
// is loaded and the apps started as host.Host does. Each event is a JSON object:
//   {"set": field, "value": v[, "row": n]}   the user sets a field (propertyChanged)
//   {"click": control}                       a button or clickable field (beforeClick, its operation, click)
//   {"item": toolbar item}                   a toolbar item (beforeItemClick, its operation, itemClick)
//   {"op": operation key}                    an operation (beforeDoOperation, the operation, afterDoOperation)
//   {"select": [number or id, ...]}          selects list rows;  {"focus": node id or text}  focuses a tree node
//   {"search": {field: [values]}}            the filter container's search;  {"f7": field[, "row": n]}  a base-data picker
//   {"quickadd": field}                      quick add of a base-data field;  {"ok": true}  a picker returns its selection
//   {"close": true[, "data": d]}             closes the top form (returning d): the form below gets closedCallBack
//   {"open": form[, "status": s, "pk": id, "params": {...}]}  opens another form on top
//   {"hyperlink": entry, "field": f, "row": n}, {"custom": key, "name": event, "args": text}, {"rows": entry, "select": [n]}
//   {"upload" | "remove": attachment panel, "urls": [{"url": ..., "name": ...}]}, {"filterf7": filter field} (its filters are recorded)
//   {"search": {...}, "fast": {field: [values]}}  a search with fast filter values too
//   {"task": schedule task name or class[, "params": {...}]}  the platform's scheduler runs a task now (host.Host.runTask)
// <form> may also be an "open" event (JSON), to open the first form with its parameters.
// An exception a plug-in throws is recorded as an "exception" message of the top form. The output is
// {"views": [state of each form opened, in order]} (see kd.bos.mvc.base.BaseView.state()).
package host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.executor.AbstractTask;

public final class Forms implements BaseView.Engine {

    private final List<BaseView> opened = new ArrayList<>();
    private final List<BaseView> stack = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: host.Forms <data file> <form id | list form:entity> [event ...]");
            System.exit(2);
        }
        Host.start(args[0], 0);
        Host.stop();
        Forms forms = new Forms();
        if (args[1].startsWith("{")) {
            JSONObject open = JSON.parseObject(args[1]);
            forms.open(open.getString("open"), open.getString("status"), open.get("pk"), open.getJSONObject("params"));
        } else {
            forms.open(args[1], null, null, null);
        }
        for (int i = 2; i < args.length; i++) {
            forms.fire(JSON.parseObject(args[i]));
        }
        System.out.println(JSON.toJSONString(forms.state(), SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect));
        System.exit(0);
    }

    /** Opens a form ("form id", or "list form:entity") on top; status ADDNEW, EDIT or VIEW (default ADDNEW, a list VIEW). */
    public BaseView open(String form, String status, Object pk, Map<String, Object> params) {
        FormShowParameter p;
        int colon = form.indexOf(':');
        if (colon > 0) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId(form.substring(0, colon));
            list.setBillFormId(form.substring(colon + 1));
            p = list;
        } else {
            p = new BaseShowParameter();
            p.setFormId(form);
        }
        p.setStatus(status != null ? OperationStatus.valueOf(status) : colon > 0 ? OperationStatus.VIEW : OperationStatus.ADDNEW);
        if (pk != null) {
            ((BaseShowParameter) p).setPkId(pk);
        }
        if (params != null) {
            p.setCustomParams(params);
        }
        BaseView view = open(p, top());
        if (view == null) {
            throw new IllegalArgumentException("no form " + form + " in " + FormSettings.RESOURCE);
        }
        return view;
    }

    @Override
    public BaseView open(FormShowParameter parameter, BaseView parent) {
        boolean list = ListView.isList(parameter);
        // the custom parameters reach the form as the client gives them back: a date as text
        parameter.getCustomParams().replaceAll((k, v) -> v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v);
        JSONObject spec = list ? FormSettings.list(parameter.getFormId(), ((ListShowParameter) parameter).getBillFormId()) : FormSettings.form(parameter.getFormId());
        if (spec == null) {
            return null;
        }
        if (list && !spec.containsKey("entity")) {
            spec = spec.clone();
            spec.put("entity", ((ListShowParameter) parameter).getBillFormId());
        }
        BaseView view = list ? new ListView(spec, (ListShowParameter) parameter, parent, this) : new BaseView(spec, parameter, parent, this);
        JSONArray plugins = spec.getJSONArray("plugins");
        if (plugins != null) {
            for (Object name : plugins) {
                view.addPlugin((IFormPlugin) AppSettings.newInstance(String.valueOf(name))); // each opened form has its own
            }
        }
        opened.add(view);
        stack.add(view);
        view.open();
        return view;
    }

    @Override
    public void closed(BaseView view, Object returnData) {
        stack.remove(view);
        if (view.getParent() != null) {
            view.getParent().childClosed(view, returnData);
        }
    }

    /** The form on top (the one events go to), or null. */
    public BaseView top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Fires one event on the top form; an exception from the code is recorded on that form. */
    public void fire(JSONObject event) {
        BaseView view = top();
        try {
            if (event.containsKey("open")) {
                open(event.getString("open"), event.getString("status"), event.get("pk"), event.getJSONObject("params"));
            } else if (event.containsKey("set")) {
                view.setValueByUser(event.getString("set"), event.get("value"), event.getIntValue("row"));
            } else if (event.containsKey("click")) {
                view.click(event.getString("click"));
            } else if (event.containsKey("item")) {
                view.clickItem(event.getString("item"));
            } else if (event.containsKey("op")) {
                view.operate(event.getString("op"));
            } else if (event.containsKey("rows")) {
                view.selectEntryRows(event.getString("rows"), event.getJSONArray("select").stream().mapToInt(o -> Integer.parseInt(String.valueOf(o))).toArray());
            } else if (event.containsKey("select")) {
                Object keys = event.get("select");
                List<String> list = new ArrayList<>();
                if (keys instanceof JSONArray) {
                    ((JSONArray) keys).forEach(k -> list.add(String.valueOf(k)));
                } else {
                    list.add(String.valueOf(keys));
                }
                ((ListView) view).select(list);
            } else if (event.containsKey("focus")) {
                ((ListView) view).focus(event.getString("focus"));
            } else if (event.containsKey("search")) {
                ((ListView) view).search(event.getJSONObject("search"), event.getJSONObject("fast"));
            } else if (event.containsKey("f7")) {
                view.f7(event.getString("f7"), event.getIntValue("row"));
            } else if (event.containsKey("quickadd")) {
                view.quickAddNew(event.getString("quickadd"));
            } else if (event.containsKey("ok")) {
                ((ListView) view).ok();
            } else if (event.containsKey("close")) {
                if (event.containsKey("data")) {
                    view.returnDataToParent(event.get("data"));
                }
                view.close();
            } else if (event.containsKey("hyperlink")) {
                view.hyperLinkClick(event.getString("hyperlink"), event.getString("field"), event.getIntValue("row"));
            } else if (event.containsKey("upload") || event.containsKey("remove")) {
                boolean remove = event.containsKey("remove");
                view.upload(event.getString(remove ? "remove" : "upload"), event.getJSONArray("urls").toArray(), remove);
            } else if (event.containsKey("filterf7")) {
                view.getMessages().add(new JSONObject(true).fluentPut("type", "filters").fluentPut("text",
                        String.valueOf(((ListView) view).filterF7(event.getString("filterf7")))));
            } else if (event.containsKey("task")) {
                JSONObject params = event.getJSONObject("params");
                String task = event.getString("task");
                if (AppSettings.scheduleTasks().containsKey(task)) {
                    Host.runTask(task, params != null ? params : new JSONObject());
                } else {
                    ((AbstractTask) AppSettings.newInstance(task)).execute(RequestContext.get(), params != null ? params : new JSONObject());
                }
            } else if (event.containsKey("custom")) {
                view.customEvent(event.getString("custom"), event.getString("name"), event.getString("args"));
            } else {
                throw new IllegalArgumentException("unknown event " + event);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JSONObject m = new JSONObject(true);
            m.put("type", "exception");
            m.put("text", String.valueOf(e));
            (view != null ? view : top()).getMessages().add(m);
        }
    }

    /** Fires the events, each a JSON object (text). */
    public Forms fire(String... events) {
        for (String e : events) {
            fire(JSON.parseObject(e));
        }
        return this;
    }

    /** {"views": [the state of each form opened, in the order opened]}. */
    public JSONObject state() {
        JSONArray views = new JSONArray();
        opened.forEach(v -> views.add(v.state()));
        JSONObject s = new JSONObject(true);
        s.put("views", views);
        return s;
    }

    public List<BaseView> getOpened() {
        return opened;
    }
}

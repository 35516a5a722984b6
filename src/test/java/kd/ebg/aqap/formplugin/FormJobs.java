package kd.ebg.aqap.formplugin;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Forms;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests of the admin jobs J1–J26: the host loads the shipped forms data and starts the app, each test opens
 * a form with the host's form engine (host.Forms, the metadata of 031's cosmic-forms.json) and fires the events a user
 * causes (JSON, single quotes allowed), then reads what the forms show and what the store holds.
 */
public abstract class FormJobs {

    /**
     * A path relative to the working directory, so the tests must run from the module root.
     */
    protected static final String DATA = "src/main/resources/forms-data.json";

    protected Forms forms;

    /**
     * Each test gets its own host, started from the data file, and a new form engine, so no test's
     * forms or views carry into the next.
     */
    @Before
    public void startHost() throws Exception {
        Host.start(DATA, 0);
        forms = new Forms();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    /** Opens the form (or "list form:entity"), fires the events; this for more. */
    protected FormJobs open(String form, String... events) {
        forms.open(form, null, null, null);
        forms.fire(events);
        return this;
    }

    protected FormJobs fire(String... events) {
        forms.fire(events);
        return this;
    }

    /** What the last opened view of the form shows now. */
    protected JSONObject view(String form) {
        // The loop runs backwards so that the newest view wins when a form was opened more than
        // once.
        JSONArray views = forms.state().getJSONArray("views");
        for (int i = views.size() - 1; i >= 0; i--) {
            if (form.equals(views.getJSONObject(i).getString("form"))) {
                return views.getJSONObject(i);
            }
        }
        // Failing here with every view in the message shows which forms did open.
        throw new AssertionError("no view of " + form + " in " + views);
    }

    /** The messages of every view of the form opened, as "type: text". */
    protected String messages(String form) {
        List<String> list = new ArrayList<>();
        // Unlike view, this takes every view of the form in opening order, so a form opened twice
        // gives the messages of both.
        forms.state().getJSONArray("views").stream().map(v -> (JSONObject) v).filter(v -> form.equals(v.getString("form")))
                .forEach(v -> v.getJSONArray("messages").forEach(m -> list.add(((JSONObject) m).getString("type") + ": " + ((JSONObject) m).getString("text"))));
        return list.toString();
    }

    /** A column of the list's rows, or a value of each form's entry row ("entry.field"). */
    protected String column(String form, String column) {
        JSONObject view = view(form);
        int dot = column.indexOf('.');
        // A list view has "rows". A bill keeps an entry's rows under values, so its column needs a
        // dot. For example, "entryentity.bank_key" gives entry "entryentity" and key "bank_key".
        // Without a dot, substring(0, -1) throws.
        JSONArray rows = view.containsKey("rows") ? view.getJSONArray("rows") : view.getJSONObject("values").getJSONArray(column.substring(0, dot));
        String key = view.containsKey("rows") ? column : column.substring(dot + 1);
        List<Object> values = new ArrayList<>();
        // A row without the key adds null, which prints as "null".
        rows.forEach(r -> values.add(((JSONObject) r).get(key)));
        return values.toString();
    }

    /** A list the form's view shows ("operations", "cellStyles", ...). */
    protected String shown(String form, String key) {
        return view(form).getJSONArray(key).toJavaList(String.class).toString();
    }

    /** The forms the view showed, each as "form id[:bill] {params}". */
    protected String showed(String form) {
        List<String> list = new ArrayList<>();
        view(form).getJSONArray("forms").forEach(f -> {
            JSONObject shown = (JSONObject) f;
            // For example, "aqap_log_detail {\"log_id\":1801}", or "id:bill" when a bill form id
            // is present.
            list.add(shown.getString("formId") + (shown.containsKey("billFormId") ? ":" + shown.getString("billFormId") : "")
                    + (shown.containsKey("params") ? " " + shown.getString("params") : ""));
        });
        return list.toString();
    }

    protected String value(String form, String field) {
        return view(form).getJSONObject("values").getString(field);
    }

    /** A loopback port nothing listens on. */
    protected static int closedPort() throws IOException {
        // The socket is closed on leaving the try, so the port it was given has no listener after
        // this returns.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The stored rows of the entity passing the filter expression. */
    protected static List<DynamicObject> rows(String entity, String expression, Object... params) {
        // The expression may hold "?" placeholders, which the params fill in order.
        return ORM.select(entity, new QFilter[]{QFilter.of(expression, params)}, null);
    }

    /** Sets a stored row's field, as another job (or the data file) would have. */
    protected static void store(String entity, String expression, String field, Object value) {
        // Each matching row is saved on its own. When no row matches, nothing changes.
        for (DynamicObject row : rows(entity, expression)) {
            row.set(field, value);
            ORM.save(row);
        }
    }
}

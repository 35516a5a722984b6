// Stand-in for the Cosmic platform's form metadata: which forms and lists the apps have, read from the "cosmic-forms.json"
// resources they ship (one per app), as the platform reads its form metadata. Format:
//   {"forms": {"<form id>": {"type": "bill" | "form", "entity": "<entity, default the form id>",
//                            "plugins": ["<form plug-in class>", ...],
//                            "fields": {"<key>": "text" | "locale" | "date" | "combo" | "mulcombo"
//                                       | {"type": "basedata", "entity": "<entity>"} | {"type": ..., "default": value}},
//                            "entries": {"<entry key>": {"fields": {...}}},
//                            "controls": {"<key>": "button" | "container" | "label" | "codeedit" | "attachmentpanel"
//                                         | {"type": "toolbar", "items": {"<item key>": "<operation key>"}}
//                                         | {"type": "button", "operation": "<operation key>"}},
//                            "operations": {"<operation key>": "<what it does: save, newentry, close, refresh, delete,
//                                           new, modify, view, donothing>"},
//                            "treeField": "<the field a tree list's focused node fills, default group>"}},
//    "lists": {"<entity listed (the bill form id)>" or "<list form id>:<entity>" (that list form only):
//                           {"plugins": [...], "bill": "<bill form, default the entity>", "filter": "<QFilter.of expression>",
//                            "tree": {"entity": "<groups>", "filter": "<QFilter.of expression>", "field": "<reference
//                                     to the group>", "text": "<node text field>"},
//                            "columns": ["<field>", ...], "filters": {"<common filter field>": "combo"},
//                            "order": "<field [desc], ...>", "pageSize": 50, "operations": {...}}}}
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.io.IOUtils;

public final class FormSettings {

    public static final String RESOURCE = "cosmic-forms.json";

    private static volatile JSONObject forms;
    private static volatile JSONObject lists;

    private FormSettings() {
    }

    private static synchronized void read() {
        if (forms != null) {
            return;
        }
        JSONObject f = new JSONObject();
        JSONObject l = new JSONObject();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader != null ? loader : FormSettings.class.getClassLoader()).getResources(RESOURCE);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JSONObject app = JSON.parseObject(IOUtils.toString(in, "UTF-8"));
                    if (app.containsKey("forms")) {
                        f.putAll(app.getJSONObject("forms"));
                    }
                    if (app.containsKey("lists")) {
                        l.putAll(app.getJSONObject("lists"));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        lists = l;
        forms = f;
    }

    /** The metadata of the form, or null. */
    public static JSONObject form(String formId) {
        read();
        return formId == null ? null : forms.getJSONObject(formId);
    }

    /** The metadata of the list form of the entity (bill form id): "<form>:<entity>", else "<entity>", or null. */
    public static JSONObject list(String formId, String billFormId) {
        read();
        if (billFormId == null) {
            return null;
        }
        JSONObject list = lists.getJSONObject(formId + ":" + billFormId);
        return list != null ? list : lists.getJSONObject(billFormId);
    }
}

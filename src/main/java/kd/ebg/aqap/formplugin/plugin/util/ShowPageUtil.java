/*
 * Opens pages from a form view: forms as modal dialogs in edit status, lists in a new main tab.
 * The shorter list overloads fall back to the bos_list form, and every path ends in show, which
 * attaches custom parameters only when there are any and then calls showForm.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 打开页面：表单以模态窗口（编辑状态）打开，列表在新页签中打开
 */
public class ShowPageUtil {

    public static void showFormPage(String formId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        show(showParameter, customParams, view);
    }

    public static void showListPage(String billFormId, IFormView view) {
        // No custom parameters are attached on this path.
        showListPage(billFormId, "bos_list", null, view);
    }

    public static void showListPage(String billFormId, Map<String, Object> customParams, IFormView view) {
        showListPage(billFormId, "bos_list", customParams, view);
    }

    /**
     * The form id and bill form id are set separately, so a caller can show the same data in
     * another list form.
     */
    public static void showListPage(String billFormId, String formId, Map<String, Object> customParams, IFormView view) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillFormId(billFormId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        show(showParameter, customParams, view);
    }

    private static void show(FormShowParameter showParameter, Map<String, Object> customParams, IFormView view) {
        // Null or empty maps are skipped, leaving the show parameter's custom parameters as they
        // were.
        if (customParams != null && !customParams.isEmpty()) {
            showParameter.setCustomParams(customParams);
        }
        view.showForm(showParameter);
    }
}

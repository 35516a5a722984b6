// Stand-in for the Cosmic platform's view of an opened form (kd.bos): its controls, show parameters, page cache and
// data model, and what the code asks it to show (visibility, notifications, other forms). kd.bos.mvc.base.BaseView is
// the host's implementation.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    String getEntityId();

    String getFormId();

    IDataModel getModel();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void createControlIndex(List<Control> controls);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int millis);

    void showErrorNotification(String message);

    void showMessage(String message);

    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    void openUrl(String url);

    void download(String url);
}

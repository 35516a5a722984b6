// Stand-in for the Cosmic platform's list plug-in contract (kd.bos): the hooks of a list besides the form ones.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IListPlugin extends IFormPlugin {

    default void setFilter(SetFilterEvent e) {
    }

    default void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    default void filterContainerInit(FilterContainerInitArgs args) {
    }

    default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    default void packageData(PackageDataEvent e) {
    }
}

/*
 * Fills the form's entry grid with the license details of one module when a new data entity is
 * created. The module code arrives as a custom show parameter. The note module reads its tenant
 * license from a dedicated note cache. Other modules use the old cache when a license file record
 * exists for the current tenant, and the regular cache otherwise. The details are then grouped by
 * module code, and each detail matching the requested code becomes a grid row.
 */
package kd.ebg.aqap.formplugin.plugin.license;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.license.EbgLicenseModuleEnum;
import kd.ebg.egf.common.license.LicenseCache;
import kd.ebg.egf.common.license.TenantInfo;
import kd.ebg.egf.common.license.old.OldLicenseCache;
import kd.ebg.egf.common.model.license.LicenseDetail;
import kd.ebg.egf.common.model.license.LicenseFile;
import kd.ebg.egf.common.repository.license.LicenseFileRepository;

public class ShowLicenseDetailPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showLicenseDetailList();
    }

    private void showLicenseDetailList() {
        //从props传递过来参数
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The caller must pass licenseModuleCode; if it is missing, get returns null and toString
        // throws before any row is added.
        String licenseModuleCode = params.get("licenseModuleCode").toString();
        DynamicObject model = this.getModel().getDataEntity(true);
        DynamicObjectCollection entries = model.getDynamicObjectCollection("entryentity");

        List<LicenseDetail> licenseDetails = null;
        if(EbgLicenseModuleEnum.NOTE.getModuleCode().equalsIgnoreCase(licenseModuleCode)) {
            //票据模块与普通模块区分开
            TenantInfo tenantForNote = LicenseCache.getTenantForNote();
            licenseDetails = tenantForNote.getInfos();
        } else {
            //原集成模块单独处理
            LicenseFileRepository licenseFileRepository = (LicenseFileRepository)SpringContextUtil.getBean(LicenseFileRepository.class);
            // Only whether a stored license file exists for the tenant matters here, since that
            // alone selects the old cache; the file's content is not read.
            LicenseFile licenseFile = licenseFileRepository.findByCustomId(RequestContext.get().getTenantId());
            TenantInfo tenantLicenseInfo;
            if (licenseFile != null) {
                tenantLicenseInfo = OldLicenseCache.getTenant();
            } else {
                tenantLicenseInfo = LicenseCache.getTenant();
            }
            licenseDetails = tenantLicenseInfo.getInfos();
        }

        // Grouping is an exact, case-sensitive key match, unlike the equalsIgnoreCase test above;
        // e.g. details coded A, A, B give {A: two details, B: one}, so a request for A adds two
        // rows.
        Map<String, List<LicenseDetail>> map = licenseDetails.stream().collect(Collectors.groupingBy(LicenseDetail::getModuleCode));
        List<LicenseDetail> detailList = map.get(licenseModuleCode);
        // When no detail carries the requested code, the grid stays empty.
        if (detailList != null && detailList.size() > 0) {
            detailList.forEach((licenseDetail) -> {
                DynamicObject row = entries.addNew();
                this.setEntryValues(licenseModuleCode, row, licenseDetail);
            });
        }

    }

    /**
     * module_code is written from the requested code rather than from the detail, and the bank
     * version name is resolved from the version code through BankBundleManager.
     */
    private void setEntryValues(String moduleCode, DynamicObject row, LicenseDetail licenseDetail) {
        String moduleName = licenseDetail.getModuleName();
        row.set("module_name", moduleName);
        row.set("module_code", moduleCode);
        row.set("bank_version", licenseDetail.getBankVersion());
        String bankVersionName = BankBundleManager.getInstance().getBankVersionName(licenseDetail.getBankVersion());
        row.set("bank_version_name", bankVersionName);
        row.set("createtime", licenseDetail.getCreatetime());
    }
}

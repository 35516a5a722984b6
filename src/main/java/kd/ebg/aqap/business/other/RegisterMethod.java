/*
 * Registers a tenant for the request header's custom ID, or updates its contact data when the
 * request asks to modify an existing one. executeClientRequest takes both repositories from
 * Spring, then does one of three things: creates a tenant in the first tenant group, rejects a
 * repeated registration, or updates phone, email and name. Every exception is caught and reported
 * as error code "fail" with its message; otherwise the code stays "success". The response always
 * echoes the request header.
 */
package kd.ebg.aqap.business.other;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.register.RegisterBody;
import kd.ebg.aqap.common.entity.biz.register.RegisterRequest;
import kd.ebg.aqap.common.entity.biz.register.RegisterResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.tenant.TenantGroup;
import kd.ebg.egf.common.model.tenant.Tenants;
import kd.ebg.egf.common.repository.tenant.TenantRespository;
import kd.ebg.egf.common.repository.tenant.TenantsGroupRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

public class RegisterMethod implements EBServiceMethod<RegisterRequest, RegisterResponse> {
    private static final String BANK_FRAMEWORK_INFO_KEY = "eb_frameworkInfos";
    private TenantsGroupRepository tenantGroupRepository;
    private TenantRespository tenantRespository;

    @Override
    public RegisterResponse executeClientRequest(RegisterRequest request, EBContext context) {
        // The repositories are kept in fields because getTenantGroup reads tenantGroupRepository,
        // so that method only works after this assignment.
        tenantGroupRepository = (TenantsGroupRepository) SpringContextUtil.getBean(TenantsGroupRepository.class);
        tenantRespository = (TenantRespository) SpringContextUtil.getBean(TenantRespository.class);

        RegisterResponse registerResponse = new RegisterResponse();
        registerResponse.setHeader(request.getHeader());
        registerResponse.setErrorCode("success");
        registerResponse.setErrorMsg("");
        RegisterBody body = request.getBody();
        boolean modify = body.isModify();
        try {
            String customID = request.getHeader().getCustomId();
            Tenants tenant = this.tenantRespository.findByCustomNo(customID);
            // On the creation path bizSystem is mandatory; it is not checked on update.
            if (tenant == null) {
                tenant = new Tenants();
                tenant.setGroupId(this.getTenantGroup());
                // Insert and update times come from two separate now() calls, so they can differ
                // slightly.
                tenant.setInsertTime(LocalDateTime.now());
                tenant.setUpdateTime(LocalDateTime.now());
                tenant.setCustomNo(customID);
                if (StringUtils.isEmpty(body.getBizSystem())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("当前注册租户的业务端标识为空，请填写业务端类型标识", "RegisterMethod_0", "ebg-aqap-business", new Object[0]));
                }
                tenant.setBizSystem(body.getBizSystem());
                // A missing name is generated and written back into the request body before it is
                // copied to the tenant.
                if (StringUtils.isEmpty(body.getCustomName())) {
                    body.setCustomName(autoGenerateCustomName(body.getBizSystem()));
                }
                tenant.setName(body.getCustomName());
                tenant.setPhone(body.getPhone());
                tenant.setEmail(body.getEmail());
                tenantRespository.save(tenant);
            } else if (!modify) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("客户号[%s]已被注册使用", "RegisterMethod_3", "ebg-aqap-business", new Object[0]), tenant.getCustomNo()));
            } else {
                // The update overwrites phone, email and name with the body values as given, even
                // when empty; no name is generated on this path.
                tenant.setPhone(body.getPhone());
                tenant.setEmail(body.getEmail());
                tenant.setName(body.getCustomName());
                tenantRespository.save(tenant);
            }
        } catch (Exception e) {
            // Any failure, including a repository error, becomes a fail response instead of
            // propagating to the caller.
            registerResponse.setErrorCode("fail");
            registerResponse.setErrorMsg(e.getMessage());
        }
        return registerResponse;
    }

    /**
     * Returns the ID of the first group that findAll yields, or 0 when there are no groups.
     */
    public Long getTenantGroup() {
        Long id = 0L;
        List<TenantGroup> groups = tenantGroupRepository.findAll();
        if (groups != null && groups.size() > 0) {
            id = groups.get(0).getId();
        }
        return id;
    }

    /**
     * Looks up the aqap_bd_biz_sys record whose number equals the biz system ID and appends "_"
     * plus a generated sequence to its name. For example, name "ERP" gives "ERP_" followed by the
     * sequence, and with no record the result starts with "_".
     */
    private String autoGenerateCustomName(String bizSystemID) {
        String customName = "";
        QFilter filter = QFilter.of("number=?", new Object[]{bizSystemID});
        DynamicObject entity = BusinessDataServiceHelper.loadSingle("aqap_bd_biz_sys", "", filter.toArray());
        if (entity != null) {
            customName = entity.getString("name");
        }
        customName = customName + "_" + Sequence.genSequence();
        return customName;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "register";
    }
}

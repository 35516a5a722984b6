/*
 * Checks that the requested front-end machine has certificates on record and that none of them is
 * past its expiry time. If none exist, it throws a precheck error; if any have expired, it throws
 * a service error listing each one. Otherwise it returns an empty CertResponse.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.cert.CertRequest;
import kd.ebg.aqap.common.entity.biz.cert.CertResponse;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 证书检查：请求前置机维护的证书（aqap_bd_cert）须存在且均未过期
 */
public class CertMethod implements EBServiceMethod<CertRequest, CertResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CertMethod.class);

    @Override
    public CertResponse executeClientRequest(CertRequest request, EBContext context) {
        // 请求头的 bankVersion 为前置机编号
        String bankLoginID = StrUtil.isNotBlank(context.getBankLoginID()) ? context.getBankLoginID() : request.getHeader().getBankVersion();
        Preconditions.checkArgument(StrUtil.isNotBlank(bankLoginID),
                ResManager.loadKDString("前置机编号不能为空，请选择对应的前置机", "CertMethod_0", "ebg-aqap-business"));
        // Certificates are looked up by this login together with the context's custom ID.
        DynamicObject[] certs = SpringContextUtil.getBean(UserCertRepository.class).getBankLoginCerDatas(bankLoginID, context.getCustomID());
        if (certs == null || certs.length == 0) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("前置机%s未维护证书", "CertMethod_1", "ebg-aqap-business"), bankLoginID));
        }
        Date now = new Date();
        // A certificate without expire_time never counts as expired, and all certificates are
        // compared against the single instant captured above. Each expired certificate is listed
        // as config name(file name), so two expired give A(a),B(b).
        List<String> expired = Stream.of(certs).filter(cert -> cert.getDate("expire_time") != null && cert.getDate("expire_time").before(now))
                .map(cert -> cert.getString("bank_config_name") + "(" + cert.getString("file_name") + ")").collect(Collectors.toList());
        logger.info("前置机{}有{}个证书，已过期{}个", bankLoginID, certs.length, expired.size());
        if (!expired.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("前置机%1$s的证书已过期：%2$s", "CertMethod_2", "ebg-aqap-business"),
                    bankLoginID, String.join(",", expired)));
        }
        return new CertResponse();
    }

    public boolean needCheckAccNo() {
        // No account number is checked because the certificate check is made per front-end
        // machine.
        return false;
    }

    public String bizName() {
        return "cert";
    }
}

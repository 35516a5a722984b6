/*
 * Static validation for buy and redeem financing requests. Every failure is raised as an
 * exception: Preconditions.checkArgument throws IllegalArgumentException, checkState throws
 * IllegalStateException, and the detail business-number checks throw the exception built by
 * EBExceiptionUtil.duplicateException. checkStructure validates the request's shape. checkBizNo
 * walks each detail and queries FinancingService for stored duplicates. checkBatchSeqIDUnique asks
 * the same service whether the batch ID is already used. checkBizNo reads the body and its details
 * without null checks, so checkStructure must pass on the same request before checkBizNo is
 * called.
 */
package kd.ebg.aqap.business.financing.util;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequestDetail;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequestDetail;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

public class FinancingChecker {

    /**
     * The first check throws on a null request, so the later null guards never skip anything once
     * it passes. Header, body and then the details list must be non-null, but an empty details
     * list is accepted.
     */
    public static void checkStructure(BuyFinancingRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            // 检验明细
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("明细不能为空", "FinancingChecker_0", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * Same checks as the buy overload, in the same order, for redeem requests.
     */
    public static void checkStructure(RedeemFinancingRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            // 检验明细
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("明细不能为空", "FinancingChecker_0", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * A blank ID is rejected before the service is asked. An ID that already exists fails as an
     * illegal state rather than an illegal argument.
     */
    public static void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!FinancingService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在", "FinancingChecker_1", "ebg-aqap-business", new Object[0]));
    }

    /**
     * For each detail, in this order: business number present, business number not already stored,
     * then the required fields and quantity rules. The first detail that fails stops the loop, so
     * later details are not examined.
     */
    public static void checkBizNo(BuyFinancingRequest request) {
        for (BuyFinancingRequestDetail detail : request.getBody().getDetails()) {
            // A missing business number is also thrown through duplicateException, so it surfaces
            // with the same exception kind as a real duplicate.
            if (StringUtils.isEmpty(detail.getDetailBizNo())) {
                throw EBExceiptionUtil.duplicateException(ResManager.loadKDString("业务明细号不允许为空", "FinancingChecker_2", "ebg-aqap-business", new Object[0]));
            }
            // 根据业务号验证是否重复
            boolean flag = FinancingService.getInstance().existsByDetailBizNo(detail.getDetailBizNo());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]",
                        "FinancingChecker_13", "ebg-aqap-business", new Object[0]), detail.getDetailBizNo()));
            }
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getDetailSeqID()), ResManager.loadKDString("业务明细ID不允许为空", "FinancingChecker_4", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getAccNo()), ResManager.loadKDString("购买理财账户不允许为空", "FinancingChecker_5", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getProductCode()), ResManager.loadKDString("购买理财产品不允许为空", "FinancingChecker_6", "ebg-aqap-business", new Object[0]));
            // At least one of amount or number must be non-empty. For example, amount "" with
            // number "10" passes.
            Preconditions.checkArgument(!StringUtils.isEmpty(detail.getAmount()) || !StringUtils.isEmpty(detail.getNumber()), ResManager.loadKDString("购买金额和份数不允许同时为空", "FinancingChecker_7", "ebg-aqap-business", new Object[0]));
            // Zero is matched as literal text. Amount "0" with number "0" fails. Amount "0" with
            // number "0.00" passes, because "0.00" is not equal to "0". Amount "0" with an empty
            // number also passes this line.
            Preconditions.checkArgument(
                    !"0".equalsIgnoreCase(detail.getAmount()) || !"0".equalsIgnoreCase(detail.getNumber()), ResManager.loadKDString("购买金额和份数不允许同时为0", "FinancingChecker_8", "ebg-aqap-business", new Object[0]));
        }
    }

    /**
     * Mirrors the buy overload check for check, with redeem-specific message keys for the account,
     * product and quantity rules.
     */
    public static void checkBizNo(RedeemFinancingRequest request) {
        for (RedeemFinancingRequestDetail detail : request.getBody().getDetails()) {
            if (StringUtils.isEmpty(detail.getDetailBizNo())) {
                throw EBExceiptionUtil.duplicateException(ResManager.loadKDString("业务明细号不允许为空", "FinancingChecker_2", "ebg-aqap-business", new Object[0]));
            }
            // 根据业务号验证是否重复
            boolean flag = FinancingService.getInstance().existsByDetailBizNo(detail.getDetailBizNo());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]",
                        "FinancingChecker_13", "ebg-aqap-business", new Object[0]), detail.getDetailBizNo()));
            }
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getDetailSeqID()), ResManager.loadKDString("业务明细ID不允许为空", "FinancingChecker_4", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getAccNo()), ResManager.loadKDString("赎回理财账户不允许为空", "FinancingChecker_9", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getProductCode()), ResManager.loadKDString("赎回理财产品不允许为空", "FinancingChecker_10", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(!StringUtils.isEmpty(detail.getAmount()) || !StringUtils.isEmpty(detail.getNumber()), ResManager.loadKDString("赎回金额和份数不允许同时为空", "FinancingChecker_11", "ebg-aqap-business", new Object[0]));
            // Same literal "0" comparison as the buy check, so only an exact "0" in both fields is
            // rejected.
            Preconditions.checkArgument(!"0".equalsIgnoreCase(detail.getAmount()) || !"0".equalsIgnoreCase(detail.getNumber()),
                    ResManager.loadKDString("赎回金额和份数不允许同时为0", "FinancingChecker_12", "ebg-aqap-business", new Object[0]));
        }
    }

}

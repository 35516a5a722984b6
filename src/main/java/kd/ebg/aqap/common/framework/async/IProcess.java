/*
 * Contract pairing match, which tests a request, with execute, which handles it given a context
 * and a parameter map.
 */
package kd.ebg.aqap.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;

/**
 * 异步处理单元：match 判断是否处理该请求，execute 在异步线程中处理
 */
public interface IProcess<REQ, RSP> {

    RSP execute(REQ request, EBContext context, Map<String, Object> params);

    boolean match(REQ request);
}

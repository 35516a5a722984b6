/*
 * Lists the error outcomes a REST call can report, each pairing a stable lowercase code string
 * with a message that has text in several languages. Lombok's @Getter supplies getErrorCode, while
 * the hand-written getErrorMsg takes the place of the generated getter, so callers get resolved
 * text rather than the bridge object.
 */
package kd.ebg.aqap.formplugin.api;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import lombok.Getter;

@Getter
public enum RestError {

    /**
     * Each constant's resource key is RestError_ followed by its position in declaration order, so
     * a new constant should take the next free index.
     */
    SUCCESS("success", new MultiLangEnumBridge("成功", "RestError_0", "ebg-aqap-formplugin")),

    BAD_REQUEST("bad_request", new MultiLangEnumBridge("请求路由不存在，或者是非法请求，拒绝处理", "RestError_1", "ebg-aqap-formplugin")),

    ILLEGAL_ARGUMENT("illegal_arguments", new MultiLangEnumBridge("不合法的参数", "RestError_2", "ebg-aqap-formplugin")),

    LOGIN_FAIL("login_fail", new MultiLangEnumBridge("登录失败", "RestError_3", "ebg-aqap-formplugin")),

    ILLEGAL_ACTION("illegal_action", new MultiLangEnumBridge("不合法的操作", "RestError_4", "ebg-aqap-formplugin")),

    KNOWN_BIZ_ERROR("known_biz_error", new MultiLangEnumBridge("已知的业务异常", "RestError_5", "ebg-aqap-formplugin")),

    INTERNAL_ERROR("internal_error", new MultiLangEnumBridge("系统内部错误", "RestError_6", "ebg-aqap-formplugin")),

    TOKEN_ERROR("token_error", new MultiLangEnumBridge("token异常", "RestError_7", "ebg-aqap-formplugin")),

    SECURITY_ERROR("security_error", new MultiLangEnumBridge("认证授权异常", "RestError_8", "ebg-aqap-formplugin")),

    PERMISSION_DENY("permission_deny", new MultiLangEnumBridge("权限不足", "RestError_9", "ebg-aqap-formplugin")),

    LOGIN_ERROR("login_error", new MultiLangEnumBridge("认证失败", "RestError_10", "ebg-aqap-formplugin")),

    JWT_ERROR("jwt_error", new MultiLangEnumBridge("凭证解析异常", "RestError_11", "ebg-aqap-formplugin")),
    VERIFY_CODE_ABSENT("verify_code_absent", new MultiLangEnumBridge("未找到验证码", "RestError_12", "ebg-aqap-formplugin")),
    /**
     * The lone semicolon ends the constant list; new constants go above it.
     */
    ;

    private String errorCode;
    private MultiLangEnumBridge errorMsg;

    /**
     * Both values are fixed per constant and set once when the enum class initialises.
     */
    RestError(String errorCode, MultiLangEnumBridge errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The message is loaded anew on each call, so the text follows the language in effect at call
     * time and not the one at class load.
     */
    public String getErrorMsg() {
        return this.errorMsg.loadKDString();
    }
}

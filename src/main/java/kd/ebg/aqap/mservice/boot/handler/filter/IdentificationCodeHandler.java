/*
 * Chain of identification-code checks: the base handler delegates to next and approves when the
 * chain ends. build starts the chain with a NextCloudIdentificationCodeHandler that has no
 * successor.
 */
package kd.ebg.aqap.mservice.boot.handler.filter;

/**
 * 数据中心标识码校验责任链：各子类校验自己负责的客户端，其余交给下一个处理者；链尾没有专门规则的客户端放行
 */
public class IdentificationCodeHandler {

    private final IdentificationCodeHandler next;

    public IdentificationCodeHandler(IdentificationCodeHandler next) {
        this.next = next;
    }

    public static IdentificationCodeHandler build() {
        return new NextCloudIdentificationCodeHandler(null);
    }

    public boolean handleIdentificationCode(String customId, String clientName, String clientVersion, String identificationCode) {
        return next == null || next.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
    }
}

// Stand-in for the EBG framework's (kd.ebg.egf) bank implementation SPI: REQ in, RSP out, M = what match() decides on.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService<REQ, RSP, M> {

    RSP doBiz(REQ request);

    boolean match(M target);

    /** Runs the request; interfaces may route it differently. */
    default RSP handle(REQ request) {
        return doBiz(request);
    }

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}

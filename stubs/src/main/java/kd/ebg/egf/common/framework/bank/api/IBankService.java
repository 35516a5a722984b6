// Stand-in for the EBG framework's (kd.ebg.egf) bank implementation SPI: REQ in, RSP out, M = what match() decides on.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService<REQ, RSP, M> {

    RSP doBiz(REQ request);

    boolean match(M target);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}

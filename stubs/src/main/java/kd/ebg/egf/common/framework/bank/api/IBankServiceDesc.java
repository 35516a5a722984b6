// Stand-in for the EBG framework's (kd.ebg.egf) marker of a business interface (IBalance, IPay, ...) with its code and text.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankServiceDesc {

    String getBizCode();

    String getBizDesc();
}

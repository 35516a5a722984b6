// Stand-in for the EBG framework's (kd.ebg.egf) SPI of a bank's detail-number generator.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {

    String getBankDetailSeqID();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}

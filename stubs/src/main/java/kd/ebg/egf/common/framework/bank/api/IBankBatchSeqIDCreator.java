// Stand-in for the EBG framework's (kd.ebg.egf) SPI of a bank's batch-number generator.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {

    String getBankBatchSeqID();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}

/*
 * Generates bank detail sequence IDs for this bank: each call to getBankDetailSeqID returns "kd"
 * followed by the next value from Sequence.genSequence, and getBizDesc returns a localized
 * description of the generator.
 */
package kd.ebg.aqap.banks.hsbl.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

public class HSBL_DC_BankSeqIdCreator implements IBankDetailSeqIDCreator {
    public HSBL_DC_BankSeqIdCreator(){

    }
    @Override
    public String getDeveloper() {
        return "xs";
    }

    @Override
    public String getBankDetailSeqID() {
        return "kd"+ Sequence.genSequence();
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("恒生银行支付流水号生成器","HSBL_DC_BankSeqIdCreator_0","ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}

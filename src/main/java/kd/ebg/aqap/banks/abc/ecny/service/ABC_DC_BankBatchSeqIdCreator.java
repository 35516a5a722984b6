/*
 * Supplies the detail sequence ID for requests as a new number from Sequence.gen16NumSequence on
 * each call. It also supplies the localized business code and description that describe this
 * creator.
 */
package kd.ebg.aqap.banks.abc.ecny.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

/**
 * 农行请求流水号：16 位数字
 */
public class ABC_DC_BankBatchSeqIdCreator implements IBankDetailSeqIDCreator {

    public String getBankDetailSeqID() {
        return Sequence.gen16NumSequence();
    }

    public String getDeveloper() {
        return "ming hua";
    }

    public String getBizCode() {
        return ResManager.loadKDString("流水号=16位数字", "ABC_DC_BankBatchSeqIdCreator_0", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    public String getBizDesc() {
        return ResManager.loadKDString("生成请求流水号", "ABC_DC_BankBatchSeqIdCreator_1", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }
}

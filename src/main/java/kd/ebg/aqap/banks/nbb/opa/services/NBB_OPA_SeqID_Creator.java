/*
 * Generates detail sequence numbers: today's date as yyyyMMdd followed by digits cut from a
 * folded, generated long ID. A candidate is looked up in the serial-number repository for the
 * current context's custom ID and bank version ID. It is saved only if absent, and a candidate
 * that exists or fails to save causes another draw, so only a stored number is returned. The
 * developer, biz code and biz description all return null.
 */
package kd.ebg.aqap.banks.nbb.opa.services;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.bos.id.ID;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.model.bank.BankSerialNo;
import kd.ebg.egf.common.repository.BankSerialNoRepository;

public class NBB_OPA_SeqID_Creator implements IBankDetailSeqIDCreator {


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String getBankDetailSeqID() {
        return genNum8Sequence();
    }

    /**
     * Locks this class's own Class object, so calls through this creator are serialized, but not
     * against NBB_OPA_Batch_SeqID_Creator, which holds a separate lock.
     */
    public static synchronized String genNum8Sequence() {
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        BankSerialNoRepository bankSerialNoRepository = (BankSerialNoRepository) SpringContextUtil.getBean(BankSerialNoRepository.class);
        EBContext context = EBContext.getContext();
        BankSerialNo bankSerialNo;
        String number;
        long id;
        boolean exsist;
        do {
            // The sum has to print with at least 16 digits for substring(0, 16) to succeed; those
            // first 16 digits become the new id.
            id = ID.genLongId() + 200000000000000000L;
            number = String.valueOf(id);
            id = Long.parseLong(number.substring(0, 16));
            // After XOR-ing in the upper 32 bits, substring(8) keeps everything after the eighth
            // character; a folded value of 8765432187654321 would yield the suffix 87654321.
            id ^= (id >>> 32);
            number = today + String.valueOf(id).substring(8);
            exsist = bankSerialNoRepository.isExsist(number, context.getCustomID(), context.getBankVersionID());
            if (!exsist) {
                bankSerialNo = new BankSerialNo();
                bankSerialNo.setBankVersionId(context.getBankVersionID());
                bankSerialNo.setCustomId(context.getCustomID());
                bankSerialNo.setNumber(number);
                // Any exception from save sets exsist, so the loop retries with a fresh candidate.
                try {
                    bankSerialNoRepository.save(bankSerialNo);
                } catch (Exception e) {
                    exsist = true;
                }

            }
        } while (exsist);
        return number;
    }
}

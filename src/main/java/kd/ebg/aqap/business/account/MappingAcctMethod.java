/*
 * Validates and stores account mapping tables sent by a client, where each table links one parent
 * account to child accounts that each carry an account number and a currency. The tables are
 * processed one at a time. Each table is checked, and then, in a new transaction of its own, the
 * stored mapping for its parent account is deleted and the table is saved in its place. Because
 * each table is written before the next is checked, a failure on a later table does not undo
 * tables already written. The response returns the request's own table list.
 */
package kd.ebg.aqap.business.account;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctReqBody;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctRequest;
import kd.ebg.aqap.common.entity.biz.acct.MappingAcctResponse;
import kd.ebg.aqap.common.entity.biz.acct.MappingTable;
import kd.ebg.aqap.common.model.repository.MappingAcctRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MappingAcctMethod implements EBServiceMethod<MappingAcctRequest, MappingAcctResponse> {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(MappingAcctMethod.class);

    @Override
    public MappingAcctResponse executeClientRequest(MappingAcctRequest mappingAcctRequest, EBContext ebContext) throws MalformedURLException {
        MappingAcctRepository acctRepository = SpringContextUtil.getBean(MappingAcctRepository.class);
        MappingAcctReqBody body = mappingAcctRequest.getBody();
        List<MappingTable> mappingTables = body.getTables();
        // Checks run per table, right before that table's write, so a blank child field in the
        // third table only stops the run after the first two tables are stored.
        for (MappingTable mt : mappingTables) {
            Preconditions.checkArgument(!StringUtils.isEmpty(mt.getParentAcct()),
                ResManager.loadKDString("父账号不能为空","MappingAcctMethod_0",
                        "ebg-aqap-business",new Object[0]));
            List<MappingTable.TableStruct> childAccts = mt.getChildAccts();
            for (MappingTable.TableStruct ts : childAccts) {
                Preconditions.checkArgument(!StringUtils.isEmpty(ts.getAccNo()),
                    ResManager.loadKDString("子账号不能为空","MappingAcctMethod_1",
                            "ebg-aqap-business",new Object[0]));
                Preconditions.checkArgument(!StringUtils.isEmpty(ts.getCurrency()),
                    ResManager.loadKDString("币别不能为空","MappingAcctMethod_2",
                            "ebg-aqap-business",new Object[0]));
            }
            // Delete-then-save replaces the parent's whole mapping, so child accounts left out of
            // the new table do not survive from the earlier one.
            TXHandle h = TX.requiresNew();
            try {
                acctRepository.delete(mt.getParentAcct());
                acctRepository.save(mt);
            } catch ( Exception e) {
                // Marking rollback before close undoes the delete as well when the save fails, so
                // the parent keeps its previous mapping; the cause is wrapped in a save exception.
                h.markRollback();
                throw EBExceiptionUtil.dbSaveException(ResManager.loadKDString("保存映射表入库出现异常",
                        "MappingAcctMethod_3","ebg-aqap-business",new Object[0]), e);
            } finally {
                h.close();
            }

        }

        // The returned tables are the request's list, not a reload from the repository.
        return new MappingAcctResponse(mappingTables);
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "syncMappedAcct";
    }
}

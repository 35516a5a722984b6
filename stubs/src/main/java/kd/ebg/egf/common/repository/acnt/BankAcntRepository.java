// Stand-in for the EBG framework's (kd.ebg.egf) repository of bank accounts, over the in-memory ORM.
// Entity aqap_bank_acnt (fields as 030's BankAcntOpService writes them): number (account no.), name, custom_id,
// bank_version_id, bank_login_id, iso_currency (ISO code; "currency" references the aqap_bank_currency row),
// bank_name, bank_short_name, bank_address, country, province, city, has_receipt ("1"/"0"), enable (1 in use, 0 deleted),
// status, group (aqap_bank row), bank_login (aqap_bank_login id), addr.
// Account-level settings come from aqap_object_properties (object_name "BANK_BUSINESS", object_id = account no.):
// bank_accType, bank_cnap, bank_area_code, bank_swift_code.
package kd.ebg.egf.common.repository.acnt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageImpl;
import kd.ebg.egf.common.model.data.Pageable;

public class BankAcntRepository {

    private static final String ENTITY = "aqap_bank_acnt";
    private static final String PROPERTIES = "aqap_object_properties";

    public BankAcnt findByAccNoAndCustomID(String accNo, String customId) {
        return first(QFilter.of("number=? and custom_id=?", accNo, customId));
    }

    public BankAcnt findByAccNo(String accNo) {
        return first(QFilter.of("number=?", accNo));
    }

    public BankAcnt findEnableByAccNo(String accNo) {
        return first(QFilter.of("number=? and enable=?", accNo, "1"));
    }

    public BankAcnt findEnableByAccNoAndCustomID(String accNo, String customId) {
        return first(QFilter.of("number=? and custom_id=? and enable=?", accNo, customId, "1"));
    }

    public List<BankAcnt> findEnableByBankLoginIDAndCustomID(String bankLoginId, String customId) {
        return toBankAcnts(QueryServiceHelper.query(ENTITY, "number",
                QFilter.of("bank_login_id=? and custom_id=? and enable=?", bankLoginId, customId, "1").toArray(), "number"));
    }

    /** The whole stored row, to be changed and saved back. */
    public DynamicObject findDataByAccNoAndCustomId(String accNo, String customId) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", QFilter.of("number=? and custom_id=?", accNo, customId).toArray());
    }

    public DynamicObject loadSingleByAccno(String accNo) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", QFilter.of("number=?", accNo).toArray());
    }

    /** Whether the tenant's account exists and is not deleted. */
    public boolean isExsist(String accNo, String customId) {
        return QueryServiceHelper.exists(ENTITY, QFilter.of("number=? and custom_id=? and enable=?", accNo, customId, "1").toArray());
    }

    public int countAcnt() {
        return QueryServiceHelper.query(ENTITY, "id", QFilter.of("enable=?", "1").toArray()).size();
    }

    public int countReceiptAcnt() {
        return QueryServiceHelper.query(ENTITY, "id", QFilter.of("enable=? and has_receipt=?", "1", "1").toArray()).size();
    }

    public Page<BankAcnt> findByCustomIDAndBankLoginIDAndEnable(String customId, String bankLoginId, String enable, Pageable pageable) {
        return page(QFilter.of("custom_id=? and bank_login_id=? and enable=?", customId, bankLoginId, enable), pageable);
    }

    /** As above, for the accounts whose number contains acnt. */
    public Page<BankAcnt> findByCustomIDAndBankLoginIDAndAcntAndEnable(String customId, String bankLoginId, String acnt,
                                                                      String enable, Pageable pageable) {
        QFilter filter = QFilter.of("custom_id=? and bank_login_id=? and enable=?", customId, bankLoginId, enable);
        return page(filter.and(QFilter.like("number", acnt)), pageable);
    }

    private Page<BankAcnt> page(QFilter filter, Pageable pageable) {
        List<BankAcnt> all = toBankAcnts(QueryServiceHelper.query(ENTITY, "number", filter.toArray(), "number"));
        int from = Math.min(all.size(), pageable.getPageNumber() * pageable.getPageSize());
        List<BankAcnt> content = new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageable.getPageSize())));
        return new PageImpl<>(content, pageable, all.size());
    }

    private BankAcnt first(QFilter filter) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "number", filter.toArray());
        return row == null ? null : toBankAcnt(row);
    }

    private List<BankAcnt> toBankAcnts(List<DynamicObject> rows) {
        List<BankAcnt> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            result.add(toBankAcnt(row));
        }
        return result;
    }

    private BankAcnt toBankAcnt(DynamicObject row) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(row.getString("number"));
        acnt.setAccName(row.getString("name"));
        acnt.setCustomID(row.getString("custom_id"));
        acnt.setBankVersionId(row.getString("bank_version_id"));
        acnt.setBankLoginId(row.getString("bank_login_id"));
        acnt.setCurrency(row.getString("iso_currency"));
        acnt.setBankName(row.getString("bank_name"));
        acnt.setBankShortName(row.getString("bank_short_name"));
        acnt.setBankAddress(row.getString("bank_address"));
        acnt.setCountry(row.getString("country"));
        acnt.setProvince(row.getString("province"));
        acnt.setCity(row.getString("city"));
        acnt.setHasReceipt(row.getBoolean("has_receipt"));
        QFilter filter = QFilter.of("object_id=? and object_name=?", acnt.getAccNo(), "BANK_BUSINESS");
        for (DynamicObject p : QueryServiceHelper.query(PROPERTIES, "attr_key, attr_value", filter.toArray())) {
            String key = p.getString("attr_key");
            String value = p.getString("attr_value");
            if ("bank_accType".equalsIgnoreCase(key)) {
                acnt.setAccType(value);
            } else if ("bank_cnap".equalsIgnoreCase(key)) {
                acnt.setCnaps(value);
            } else if ("bank_area_code".equalsIgnoreCase(key)) {
                acnt.setAreaCode(value);
            } else if ("bank_swift_code".equalsIgnoreCase(key)) {
                acnt.setSwiftCode(value);
            }
        }
        return acnt;
    }
}

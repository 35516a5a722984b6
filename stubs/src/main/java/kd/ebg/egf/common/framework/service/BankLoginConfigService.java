// Stand-in for the EBG framework's (kd.ebg.egf) service over the stored parameters of bank logins (front machines).
// Entity aqap_bank_login_config, one row per parameter: number (bank login id, e.g. "ICBC_DC-1"), custom_id,
// bank_version_id, bank_config_id (key), bank_config_value, name, input_type, nullable, readonly, config_type ("ebg").
package kd.ebg.egf.common.framework.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;

public class BankLoginConfigService {

    private static final String ENTITY = "aqap_bank_login_config";

    public List<BankLoginConfigKVN> getBankLoginConfigKVNList(String bankLoginId, String customId) {
        List<BankLoginConfigKVN> result = new ArrayList<>();
        QFilter filter = QFilter.of("number=? and custom_id=?", bankLoginId, customId);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "bank_config_id, bank_config_value, name", filter.toArray())) {
            result.add(new BankLoginConfigKVN(row.getString("bank_config_id"), row.getString("bank_config_value"), row.getString("name")));
        }
        return result;
    }

    /** Whether a TCP connection to ip:port opens within 3 seconds. */
    public boolean checkConnection(String ip, Integer port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The next free login number of the bank version: 1 + the largest N of the tenant's logins "bankVersion-N". */
    public Integer getMaxVersionValue(String bankVersion, String customId) {
        int max = 0;
        QFilter filter = QFilter.of("custom_id=?", customId);
        for (DynamicObject row : QueryServiceHelper.query("aqap_bank_login", "number", filter.toArray())) {
            String number = row.getString("number");
            if (number != null && number.startsWith(bankVersion + "-") && number.substring(bankVersion.length() + 1).matches("\\d{1,9}")) {
                max = Math.max(max, Integer.parseInt(number.substring(bankVersion.length() + 1)));
            }
        }
        return max + 1;
    }
}

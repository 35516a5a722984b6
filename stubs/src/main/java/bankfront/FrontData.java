// Part of the stand-in bank fronts: reads a front's data file, its accounts by number and its transactions with the
// "date" turned into a LocalDate (yyyy-MM-dd, or "today" / "today-N" counted from the day the front starts); an
// account's available balance, a transaction's signed amount, and XML fields of an answer.
package bankfront;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;

final class FrontData {

    private FrontData() {
    }

    static JSONObject read(String dataFile) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    static Map<String, JSONObject> accounts(JSONObject data) {
        Map<String, JSONObject> accounts = new LinkedHashMap<>();
        for (JSONObject a : data.getJSONArray("accounts").toJavaList(JSONObject.class)) {
            accounts.put(a.getString("accNo"), a);
        }
        return accounts;
    }

    static List<JSONObject> transactions(JSONObject data) {
        List<JSONObject> transactions = data.getJSONArray("transactions").toJavaList(JSONObject.class);
        for (JSONObject t : transactions) {
            String date = t.getString("date");
            t.put("date", date.startsWith("today") ? LocalDate.now().minusDays(date.length() > 5 ? Long.parseLong(date.substring(6)) : 0)
                    : LocalDate.parse(date));
        }
        return transactions;
    }

    /** The balance less the frozen amount. */
    static BigDecimal available(JSONObject account) {
        return account.getBigDecimal("balance").subtract(account.containsKey("frozen") ? account.getBigDecimal("frozen") : BigDecimal.ZERO);
    }

    /** The amount, negative for a debit ("side" D). */
    static BigDecimal signed(JSONObject t) {
        BigDecimal amount = new BigDecimal(t.getString("amount"));
        return "D".equals(t.getString("side")) ? amount.negate() : amount;
    }

    /** Adds to the element one child a name and text pair (no text: an empty child). */
    static Element fields(Element element, String... namesAndTexts) {
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            element.addContent(new Element(namesAndTexts[i]).setText(namesAndTexts[i + 1] == null ? "" : namesAndTexts[i + 1]));
        }
        return element;
    }
}

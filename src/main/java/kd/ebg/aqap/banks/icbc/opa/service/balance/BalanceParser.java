/*
 * Turns the typed bank responses for the today and history balance queries into
 * EBBankBalanceResponse lists of BalanceInfo. Both methods first check response.isSuccess() and,
 * if it is false, throw a service exception built from the gateway return code and message. On
 * success they attach the request's account to each entry and pass the bank amounts, which are in
 * fen, to BigDecimalHelper.div with divisor 100.00. parseTodayBalance reads only the first record
 * and also checks that record's own return code. parseHisBalanceBalance maps every record to one
 * entry per date.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * <pre>
 * 余额查询解析类
 * </pre>
 */
class BalanceParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceParser.class);


    /**
     * 实时余额查询解析
     */
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, MybankEnterpriseAccountQaccbalResponseV1 response) {
        // 业务成功判断
        if (response.isSuccess()) {
            // An empty record list makes get(0) throw IndexOutOfBoundsException; when called from
            // BalanceImpl this is caught there and wrapped.
            List<MybankEnterpriseAccountQaccbalResponseV1.MybankEnterpriseAccountQaccbalResponseV1Rd> responseRds = response.getRd();

            // Only the first record is used, since the today request sends exactly one account.
            MybankEnterpriseAccountQaccbalResponseV1.MybankEnterpriseAccountQaccbalResponseV1Rd rd = responseRds.get(0);

            // 业务码
            int code = rd.getiRetCode();
            // 业务返回信息
            String msg = rd.getiRetMsg();

            // The int code is compared as text, so only 0 passes; a code such as 1234 becomes
            // "1234" and raises an exception carrying the code and the message.
            if (!"0".equals(code + "")) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 。业务返回码：%1$s，业务返回码描述：%2$s",
                                "BalanceParser_5", "ebg-aqap-banks-icbc-opa", new Object[0]), code, msg));

            }

            // 组装余额信息
            BalanceInfo info = new BalanceInfo();

            // 账户币种
            info.setBankCurrency(rd.getCurrency());

            // 当前余额
            BigDecimal current = rd.getBalance();
            // The raw bank amounts are logged before conversion, so the log shows fen values.
            logger.info("返回的当前余额为：" + current);
            // 可用余额
            BigDecimal avaible = rd.getUsableBalance();
            logger.info("返回的可用余额为：" + avaible);


            // 当前余额(金额单位为分，需转成元)
            info.setCurrentBalance(BigDecimalHelper.div(current, new BigDecimal("100.00")));
            // 可用余额
            info.setAvailableBalance(BigDecimalHelper.div(avaible, new BigDecimal("100.00")));

            // The timestamp is local time at parse, not a time supplied by the bank.
            info.setBalanceDateTime(LocalDateTime.now());

            // The account comes from the request, not the response, while the currency at 205
            // comes from the response record.
            info.setBankAcnt(rqst.getAcnt());

            // The capacity of 16 is only an initial size; the list always holds the single entry.
            List<BalanceInfo> result = new ArrayList<>(16);
            result.add(info);
            return new EBBankBalanceResponse(result);
        } else {
            // This runs when the gateway call itself failed, so no business records are read.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s",
                            "BalanceParser_6", "ebg-aqap-banks-icbc-opa", new Object[0]),
                            response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
        }
    }


    /**
     * 历史余额查询解析
     */
    public EBBankBalanceResponse parseHisBalanceBalance(BankBalanceRequest rqst, MybankEnterpriseAccountMeahisbalqryResponseV1 response) {
        // 业务成功判断
        if (response.isSuccess()) {
            List<MybankEnterpriseAccountMeahisbalqryResponseV1.MybankEnterpriseAccountMeahisbalqryResponseRdV1> responseRds = response.getRd();
            // The array is sized to the record count, so an empty record list yields a response
            // with an empty list.
            BalanceInfo[] balances = new BalanceInfo[responseRds.size()];
            for (int i = 0; i < responseRds.size(); i++) {
                // A null amount makes longValue() at 255 throw NullPointerException.
                Long amount = responseRds.get(i).getAmount();
                // Account and currency come from the request, not the response, so every entry
                // carries the requested currency.
                balances[i] = new BalanceInfo();
                // 账户信息
                balances[i].setBankAcnt(rqst.getAcnt());
                // 余额币种
                balances[i].setBankCurrency(rqst.getBankCurrency());
                // 余额日期
                String transDate = responseRds.get(i).getDate();
                // The date is expected as yyyy-MM-dd; appending "000000" lets the pattern parse it
                // as midnight of that day. Any other date layout throws DateTimeParseException.
                balances[i].setBalanceDateTime(LocalDateTime.parse(transDate + "000000", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss")));
                // 当前余额(amount单位为分，需转成元)
                balances[i].setCurrentBalance(BigDecimalHelper.div(new BigDecimal(amount.longValue()), new BigDecimal("100.00")));

            }
            // Arrays.asList returns a fixed-size list backed by the array, in the bank's record
            // order.
            return new EBBankBalanceResponse(Arrays.asList(balances));
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s",
                            "BalanceParser_6", "ebg-aqap-banks-icbc-opa", new Object[0]),
                            response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
        }
    }
}

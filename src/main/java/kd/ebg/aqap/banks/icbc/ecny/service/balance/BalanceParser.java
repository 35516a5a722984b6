/*
 * Turns typed bank responses into the platform's balance model. parseTodayBalance reads the first
 * record of a QDCBAL response, checks that record's return code, and converts its current and
 * previous-day balances from hundredths by dividing by 100. parseHisBalanceBalance maps every
 * record of a historical balance response to one BalanceInfo, dated at midnight of the record's
 * day. Both methods throw a service exception built from the gateway return fields when the
 * response is not successful.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.balance;

import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;
import com.icbc.api.response.MybankEnterprisePayQdcbalResponseV1;

import java.math.BigDecimal;
import java.time.LocalDate;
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
 * 余额解析
 */
class BalanceParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceParser.class);

    /**
     * 当日余额解析
     * @param rqst 请求参数
     * @param response 返回参数
     * @return EBBankBalanceResponse 响应参数
     */
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, MybankEnterprisePayQdcbalResponseV1 response){
        // Gateway-level success is checked first; the records are read only after it passes.
        if(response.isSuccess()) {
            List<MybankEnterprisePayQdcbalResponseV1.MybankEnterprisePayQdcbalResponseRdV1> responseRds = response.getRd();
            // Only the first record is read, matching the single record the balance request sends;
            // an empty record list would make get(0) throw.
            MybankEnterprisePayQdcbalResponseV1.MybankEnterprisePayQdcbalResponseRdV1 rd=responseRds.get(0);
            String code= rd.getiRetCode();
            String msg=rd.getiRetMsg();
            // Appending "" turns a null code into the string "null", so a missing code counts as a
            // failure and is reported instead of raising a NullPointerException.
            if (!"0".equals(code + ""))
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 。业务返回码：%1$s，业务返回码描述：%2$s", "BalanceParser_0","ebg-aqap-banks-icbc-ecny", new Object[0]), code, msg));
            BalanceInfo info = new BalanceInfo();
            info.setBankCurrency(rd.getCurrency());
            // Balances arrive as whole hundredths; 12345 becomes 123.45 after the division by 100
            // below.
            long current = rd.getBalance();
            long yesterdayBalance = rd.getYesterdayBalance();
            logger.info("返回的当前余额为："+ current);
            logger.info("返回的昨日余额为："+ yesterdayBalance);
            BigDecimal totalFee = new BigDecimal(current);
            BigDecimal last = new BigDecimal(yesterdayBalance);
            info.setCurrentBalance(BigDecimalHelper.div(totalFee,new BigDecimal("100.00")));
            // The available balance reuses the same figure as the current balance.
            info.setAvailableBalance(BigDecimalHelper.div(totalFee,new BigDecimal("100.00")));
            // The timestamp is the local time of parsing, not a time reported by the bank.
            info.setBalanceDateTime(LocalDateTime.now());
            info.setBankAcnt(rqst.getAcnt());
            // The previous-day balance is stored as the last-day available balance.
            info.setLastDayAvlBalance(BigDecimalHelper.div(last,new BigDecimal("100.00")));
            List<BalanceInfo> result = new ArrayList(16);
            result.add(info);
            return new EBBankBalanceResponse(result);
        }else
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s", "BalanceParser_3","ebg-aqap-banks-icbc-ecny", new Object[0]), response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
    }

    /**
     * 历史余额解析
     * @param rqst 请求参数
     * @param response 返回参数
     * @return EBBankBalanceResponse 响应参数
     */
    public EBBankBalanceResponse parseHisBalanceBalance(BankBalanceRequest rqst, MybankEnterpriseAccountMeahisbalqryResponseV1 response) {
        if (response.isSuccess()) {
            List<MybankEnterpriseAccountMeahisbalqryResponseV1.MybankEnterpriseAccountMeahisbalqryResponseRdV1> responseRds = response.getRd();
            // The array is sized to the record count, so the output keeps the response's record
            // order.
            BalanceInfo[] balances = new BalanceInfo[responseRds.size()];
            for (int i = 0; i < responseRds.size(); ++i) {
                Long amount = responseRds.get(i).getAmount();
                balances[i] = new BalanceInfo();
                balances[i].setBankAcnt(rqst.getAcnt());
                // The account and currency come from the request, not from the record.
                balances[i].setBankCurrency(rqst.getBankCurrency());
                String transDate = responseRds.get(i).getDate();
                // 返回的日期不含时间部分，按当天零点处理
                balances[i].setBalanceDateTime(LocalDate.parse(transDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atStartOfDay());
                // The amount is in hundredths, so 500 gives 5.
                balances[i].setCurrentBalance(BigDecimalHelper.div(new BigDecimal(amount), new BigDecimal("100.00")));
            }
            // Arrays.asList returns a fixed-size list backed by the array.
            return new EBBankBalanceResponse(Arrays.asList(balances));
        } else throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s,，业务返回码：%2$s，业务返回码描述：%3$s", "BalanceParser_5","ebg-aqap-banks-icbc-ecny", new Object[0]), response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
    }
}

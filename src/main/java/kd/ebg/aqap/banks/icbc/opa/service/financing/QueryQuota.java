/*
 * Queries an account's wealth-management holdings through the bank's QXLCFE API and caches them in
 * memory by account and product code. findProdDetail looks up a product for the first
 * FinancingInfo of a request and calls query only when nothing is cached for that account. query
 * walks every page, reusing one request object whose next tag is updated from each response, and
 * stores one Detail per product. The cache is a static map shared by all callers and is never
 * cleared here, so once an account has entries, later lookups do not call the bank again.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing;

import com.google.common.collect.Maps;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialQxlcfeqryRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialQxlcfeqryResponseV1;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryQuota {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryQuota.class);

    /**
     * Single shared instance; the class keeps no per-instance state, since the cache and settings
     * are static.
     */
    private static QueryQuota instance = new QueryQuota();
    public static QueryQuota getInstance(){
        return instance;
    }
    /**
     * Read once when the class is loaded, so a later change to the stored base URL is not picked
     * up.
     */
    private static String BASE_URL = GetStore.getBaseUrl();
    private static final String URI = "investment/enterprise/financial/qxlcfeqry/V1";


    /**
     * The outer key is the account number and the inner key the product code; a product seen again
     * replaces the earlier Detail.
     */
    private static Map<String/*账号*/, Map<String/*产品代码*/, Detail>> prodPool = new HashMap<>(4);


    /**
     * One cached product row; quotas and net values are kept as the bank's strings, and only the
     * cycle end date is parsed.
     */
    private static class Detail{
        private String accNo;                                               // 账号
        private String prodCode;                                            // 产品代码
        private String prodName;                                            // 产品名称
        private String currency;                                            // 币种
        private String cashQuota;                                           // 现钞额度
        private String exchQuota;                                           // 现汇额度
        private LocalDate endDate;                                           // 周期结束日
        private String divType;                                             // 收益类型
        private String latest;                                              // 最近净值
        private String gene;                                                // 起点净值

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getProdCode() {
            return prodCode;
        }

        public void setProdCode(String prodCode) {
            this.prodCode = prodCode;
        }

        public String getProdName() {
            return prodName;
        }

        public void setProdName(String prodName) {
            this.prodName = prodName;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCashQuota() {
            return cashQuota;
        }

        public void setCashQuota(String cashQuota) {
            this.cashQuota = cashQuota;
        }

        public String getExchQuota() {
            return exchQuota;
        }

        public void setExchQuota(String exchQuota) {
            this.exchQuota = exchQuota;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        public void setEndDate(LocalDate endDate) {
            this.endDate = endDate;
        }

        public String getDivType() {
            return divType;
        }

        public void setDivType(String divType) {
            this.divType = divType;
        }

        public String getLatest() {
            return latest;
        }

        public void setLatest(String latest) {
            this.latest = latest;
        }

        public String getGene() {
            return gene;
        }

        public void setGene(String gene) {
            this.gene = gene;
        }
    }
    public void query(BankFinancingRequest bfr){
        DefaultIcbcClient client = GetStore.getClient();
        // Only the first FinancingInfo of the request supplies the account number and name.
        FinancingInfo info = bfr.getInfos().get(0);

        try{
            String nextTag = "";
            InvestmentEnterpriseFinancialQxlcfeqryRequestV1.InvestmentEnterpriseFinancialQxlcfeqryRequestBizV1 bizContent = new InvestmentEnterpriseFinancialQxlcfeqryRequestV1.InvestmentEnterpriseFinancialQxlcfeqryRequestBizV1();
            InvestmentEnterpriseFinancialQxlcfeqryRequestV1 request = new InvestmentEnterpriseFinancialQxlcfeqryRequestV1();
            request.setBizContent(bizContent);
            request.setServiceUrl(BASE_URL + URI);

            Date date = new Date();
            bizContent.setTransCode("QXLCFE");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // This serial number is generated once and reused on every page, while each execute
            // call is passed a new value from gen18Sequence.
            bizContent.setfSeqNo(Sequence.genSequence());
            bizContent.setAccountNo(info.getAccNo());
            bizContent.setAccountName(info.getAccName());
            // The first page is requested with an empty tag.
            bizContent.setNextTag(nextTag);


            do{
                InvestmentEnterpriseFinancialQxlcfeqryResponseV1 response = client.execute(request, Sequence.gen18Sequence());
                if(response.isSuccess()){
                    nextTag = response.getNextTag();
                    // 下一页查询使用银行返回的翻页标志
                    bizContent.setNextTag(nextTag);
                    List<InvestmentEnterpriseFinancialQxlcfeqryResponseV1.InvestmentEnterpriseFinancialQxlcfeqryResponseRdV1> rds = response.getRd();
                    for (InvestmentEnterpriseFinancialQxlcfeqryResponseV1.InvestmentEnterpriseFinancialQxlcfeqryResponseRdV1 rd:rds){
                        String productCode = rd.getProductCode();
                        String productName = rd.getProductName();
                        String currency = rd.getCurrency();
                        String cashQuota = rd.getCashQuota();
                        String exchQuota = rd.getExchQuota();
                        // The cycle end date must be in yyyyMMdd form; a value that does not parse
                        // aborts the whole query through the catch below.
                        LocalDate endDate = LocalDate.parse(rd.getCycleEndDate(), DateTimeFormatter.BASIC_ISO_DATE);
                        String dividendType = rd.getDividendType();
                        String newValue = rd.getNewValue();
                        String issueValue = rd.getIssueValue();
                        Detail detail = new Detail();
                        detail.setAccNo(info.getAccNo());
                        detail.setProdCode(productCode);
                        detail.setProdName(productName);
                        detail.setCurrency(currency);
                        detail.setCashQuota(cashQuota);
                        detail.setExchQuota(exchQuota);
                        detail.setEndDate(endDate);
                        detail.setDivType(dividendType);
                        detail.setLatest(newValue);
                        detail.setGene(issueValue);
                        // Rows are written to the cache as each page arrives, so a failure on a
                        // later page leaves the products from earlier pages cached.
                        Map<String, Detail> detailMap = prodPool.computeIfAbsent(info.getAccNo(), k->Maps.newHashMap());
                        detailMap.put(productCode, detail);
                    }
                }else {
                    // This exception is itself caught by the handler below, then logged and
                    // wrapped again before it leaves the method.
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户理财情况出错%s","QueryQuota_1", "ebg-aqap-banks-icbc-opa"), response.getReturnMsg()));
                }
            }while (!StringUtils.isEmpty(nextTag));
        }catch (Exception e){
            logger.error(e.getMessage());
            logger.error(String.valueOf(e.getCause()));
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Returns null when the account still has no cached products after the lazy query, or when the
     * requested product code is not among them.
     */
    public Detail findProdDetail(BankFinancingRequest bfr){
        FinancingInfo info = bfr.getInfos().get(0);

        Map<String, Detail> detailMap = prodPool.get(info.getAccNo());
        // Queries the bank only for an account with no cached entries; an account that already has
        // cached products is answered from memory, even if the requested product is missing.
        if(detailMap == null || detailMap.isEmpty()){
            query(bfr);
        }
        // Read again because query may have created the account's map.
        detailMap = prodPool.get(info.getAccNo());
        if(detailMap == null ||detailMap.isEmpty() || detailMap.containsKey(info.getProductCode()) == false){
            return null;
        }else{
            return detailMap.get(info.getProductCode());
        }
    }
}

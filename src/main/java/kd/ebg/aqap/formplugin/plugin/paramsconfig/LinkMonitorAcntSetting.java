/*
 * Lists the current tenant's enabled bank accounts for one bank login, which the opener passes in
 * as the custom parameter bankLoginID, and fetches them page by page from the account repository.
 * A search click stores the searched account text in the page cache. beforeCreateListDataProvider
 * stores the login ID and installs a provider whose getData reads both cached values, queries one
 * page and turns it into list rows with bank version names filled in. It also caches the total
 * count that getRealCount reads back. filterContainerInit focuses the tree node of the passed bank
 * version, and setFilter limits the standard list to enable = 1.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.util.CollectionUtils;

public class LinkMonitorAcntSetting extends EbcAddBankListPlugin {


    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    private static final String ENTITY_KEY_ACNT = "aqap_bank_acnt";


    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);

    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // An empty string means no account condition, so getData falls back to the query that
        // filters by login only.
        String SearchCondition = "";
        List<QFilter> fastFilterList = args.getFastQFilters();

        if (fastFilterList.size() > 0) {
            // The first fast filter's value is split on '#' and its second part is taken as the
            // account to search, for example "x#6222" gives "6222".
            String[] param = String.valueOf(fastFilterList.get(0).getValue()).split("#");
            SearchCondition = param[1];
        }
        // This is written on every search, so a search without fast filters replaces an earlier
        // account condition with an empty string.
        this.getPageCache().put("SearchCondition", SearchCondition);
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        //获取银企互联ID
        this.getPageCache().put("bankLoginID", paramMap.get("bankLoginID").toString());
        // The tenant ID is captured here once and used by every later getData call.
        String customID = RequestContext.get().getTenantId();
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count";
        args.setListDataProvider(new ListDataProvider() {
            // This returns the count that the last getData call cached, so it depends on getData
            // having run before it.
            public int getRealCount() {
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Converts the row offset to a zero-based page, for example start 40 and limit 20
                // give currentPage 3 and PageRequest.of(2, 20).
                int currentPage = start / limit + 1;
                int pageSize = limit;
                Pageable pageRequest = PageRequest.of(currentPage - 1, pageSize);
                String SearchCondition = iPageCache.get("SearchCondition");
                Page<BankAcnt> bankAcnts;
                // When a search condition exists the account number is matched as well; "1" is the
                // enable value, the same one setFilter applies.
                if (StringUtil.isNotNil(SearchCondition)) {
                    bankAcnts = bankAcntRepository.findByCustomIDAndBankLoginIDAndAcntAndEnable(customID, iPageCache.get("bankLoginID"), SearchCondition, "1", pageRequest);
                } else {
                    bankAcnts = bankAcntRepository.findByCustomIDAndBankLoginIDAndEnable(customID, iPageCache.get("bankLoginID"), "1", pageRequest);
                }
                DynamicObjectCollection dObjectCollection = getCollection(bankAcnts);
                int dataCount = (int) bankAcnts.getTotalElements();
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(dataCount);
                // Caches the repository's total, not the page size, so that the grid can offer
                // every page.
                iPageCache.put(dataCountCacheKey, dataCount + "");
                return dObjectCollection;
            }

            private DynamicObjectCollection getCollection(Page<BankAcnt> details) {
                // 查询出所有银行版本信息，用于获取回填银行名称
                List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
                Map<String, String> banknames = new HashMap<>(16);
                for (BankVersionInfo b : bankVersionList) {
                    banknames.put(b.getBankVersionID(), b.getBankVersionName());
                }
                String selectFields = "number, name, bank_login_id,bank_version_id,custom_id,city";
                //为了显示所有列-非空数据
                QFilter f = QFilter.of("enable = ?", "2");
                // The accounts of this page are appended to this query result, so the returned
                // collection also holds any aqap_bank_acnt rows whose enable is 2.
                DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_ACNT, selectFields, f.toArray());
                if (CollectionUtil.isEmpty(details.getContent())) {
                    // An empty page returns the base query result unchanged.
                    return dCollection;
                }
                for (int i = 0; i < details.getContent().size(); i++) {
                    BankAcnt d = details.getContent().get(i);
                    DynamicObject data = dCollection.addNew();
                    data.set("number", d.getAccNo());
                    data.set("name", d.getAccName());
                    // The city column is filled with the account's bank login ID.
                    data.set("city", d.getBankLoginId());
                    // An ID missing from the version map yields null, which leaves the column
                    // empty.
                    data.set("bank_version_id", banknames.get(d.getBankVersionId()));
                    data.set("custom_id", d.getCustomID());
                }
                return dCollection;
            }
        });
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Runs only when custom parameters exist and the page cache holds no isFirstInit entry.
        if (!CollectionUtils.isEmpty(paramMap) && getPageCache().get("isFirstInit") == null) {
            TreeView tree = (TreeView) getView().getControl("treeview");
            if (tree != null) {
                TreeListView treeListView = (TreeListView) (((ListView) tree.getView()).getTreeListView());
                // Only the root's direct children are searched, and each node ID is compared with
                // the bank_version_id parameter by equals.
                List<TreeNode> treeNodes = treeListView.getRoot().getChildren();
                if (!CollectionUtils.isEmpty(treeNodes) && paramMap.get("bank_version_id") != null) {
                    for (TreeNode treeNode : treeNodes) {
                        if (paramMap.get("bank_version_id").equals(treeNode.getId())) {
                            //找到对应银行版本节点并定位
                            tree.focusNode(treeNode);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Keeps the standard list query to enabled accounts, in line with the "1" used by getData.
        e.getQFilters().add(new QFilter("enable", "=", "1"));
    }
}

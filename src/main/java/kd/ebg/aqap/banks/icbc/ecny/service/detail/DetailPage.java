/*
 * Tracks detail paging by tag. The first tag is empty, the next tag is read from each successful
 * response, and an unsuccessful response yields an empty tag. An empty or null tag marks the last
 * page, which ends the loop.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.detail;

import com.icbc.api.response.MybankEnterprisePayQdcdetailResponseV1;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 查询交易明细，分页标识码
 */
class DetailPage {
    public DetailPage() {
    }

    /**
     * 分页标识码
     * @return 明细分页标识码
     */
    public String getNextPageTag(MybankEnterprisePayQdcdetailResponseV1 response, String pageTag) {
        if (response.isSuccess()) {
            pageTag = response.getNextTag();
        } else {
            pageTag = "";
        }
        return pageTag;
    }


    public String getFirstPageTag() {
        return "";
    }

    public boolean isLastPage(String pageTag) {

        return StringUtils.isEmpty(pageTag);
    }

}

/*
 * Exposes the archive entity's name as a public constant for other code to use.
 */
package kd.ebg.aqap.common.model.repository;

import org.springframework.stereotype.Component;

/**
 * 归档的交易明细（aqap_detail_info_archive）
 */
@Component
public class DetailInfoArchiveRepository {

    public static final String ENTITY = "aqap_detail_info_archive";
}

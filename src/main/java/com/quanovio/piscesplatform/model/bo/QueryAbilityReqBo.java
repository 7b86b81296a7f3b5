/*
 * Paged query request that inherits its paging fields from ReqPage and adds one filter; equals and
 * hashCode also compare the inherited fields.
 */
package com.quanovio.piscesplatform.model.bo;

import com.quanovio.portalcommon.model.page.ReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 功能描述：分页查询接口
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class QueryAbilityReqBo extends ReqPage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Filter value for the ability query.
     */
    private String abilityEname;
}

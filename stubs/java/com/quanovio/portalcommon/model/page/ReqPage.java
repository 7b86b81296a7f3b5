package com.quanovio.portalcommon.model.page;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the maker's portal-common library: paging fields of a query request. A body
 * without them asks for the first page of ten.
 */
@Data
public class ReqPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer pageNo = 1;

    private Integer pageSize = 10;
}

package com.quanovio.portalcommon.model.page;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's portal-common library: one page of a query result and the total
 * count of matching rows.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RspPage<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer pageSize;

    private Integer pageNo;

    private T data;

    private long total;
}

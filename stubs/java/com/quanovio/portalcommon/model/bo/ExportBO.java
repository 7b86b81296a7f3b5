package com.quanovio.portalcommon.model.bo;

import com.alibaba.excel.metadata.Sheet;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's portal-common library: one sheet of an Excel export and its rows.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExportBO {
    private String sheetName;

    private List<String> columns;

    private Integer position;

    private Sheet sheet;

    private List<List<Object>> rows;
}

/*
 * Serializable Lombok request bean for a docx import, carrying the uploaded MultipartFile together
 * with importModules, type and abilityEnameList.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ImportDocxReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer importModules;
    private String type;
    private MultipartFile file;

    /**
     * Stays null unless set, since the no-args constructor creates no empty list.
     */
    private List<String> abilityEnameList;
}

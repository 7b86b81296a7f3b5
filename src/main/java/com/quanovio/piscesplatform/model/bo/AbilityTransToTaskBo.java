/*
 * Lombok bean holding an ability's id, name and front and back logic XML.
 */
package com.quanovio.piscesplatform.model.bo;

import lombok.Data;

@Data
public class AbilityTransToTaskBo {
    String frontXmlLogic;// 前置处理逻辑xml
    String backXmlLogic;// 后置处理逻辑xml
    Long abilityId;// 能力id
    String abilityName;// 能力名称
}

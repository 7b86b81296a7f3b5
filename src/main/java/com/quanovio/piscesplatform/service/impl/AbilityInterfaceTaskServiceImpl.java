/*
 * Manages interface tasks, their versions and the abilities bound to each version through three
 * mappers, and generates request and response xml logic from docx data and transfer rules whenever
 * a version is saved. Reads return a task's enabled version, or the newest one when none is
 * enabled, and list tasks and registry abilities one page at a time. It also converts xml logic to
 * and from an advanced JSON tree of tag, attribute and child entries, serves option lists for an
 * editor, previews a transformation by running the xml in a FaceMsgContext, and suggests field
 * mappings by name similarity. Writes that touch several tables run in transactions. All xml
 * generation goes through ruleToXml because RuleToXmlUtil keeps shared static state.
 */
package com.quanovio.piscesplatform.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.piscesplatform.config.ReadDocxListener;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskMapper;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskVersionBindMapper;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskVersionMapper;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskRspBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityTaskStatusChangeBo;
import com.quanovio.piscesplatform.model.bo.AbilityTransToTaskBo;
import com.quanovio.piscesplatform.model.bo.EnumRspBo;
import com.quanovio.piscesplatform.model.bo.FieldMappingSuggestionBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformRspBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityReqBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityRspBo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskPo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionBindPo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionPo;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskService;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskVersionService;
import com.quanovio.piscesplatform.util.AdvancedJsonToXmlUtil;
import com.quanovio.piscesplatform.util.RuleToXmlUtil;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.service.parse.InterfaceParser;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
* @description 子能力接口任务信息表(AbilityInterfaceTask)表服务实现类
*/
@Service
public class AbilityInterfaceTaskServiceImpl implements AbilityInterfaceTaskService {

    /**
     * Context path where previewSide puts the request text and from which previewTransform reads
     * the transformed request; RSP_TEXT_PATH plays the same role for responses.
     */
    private static final String REQ_TEXT_PATH = "$.system.variable.reqText";

    private static final String RSP_TEXT_PATH = "$.system.variable.rspText";

    @Resource
    private AbilityInterfaceTaskMapper abilityInterfaceTaskMapper;

    @Resource
    private AbilityInterfaceTaskVersionMapper abilityInterfaceTaskVersionMapper;

    @Resource
    private AbilityInterfaceTaskVersionBindMapper abilityInterfaceTaskVersionBindMapper;

    @Resource
    private AbilityInterfaceTaskVersionService abilityInterfaceTaskVersionService;

    @Resource
    private Upath upath;

    @Resource
    private InterfaceParser interfaceParser;

    @Override
    public RspBO<InsertTaskReqBo> queryByTaskId(Long taskId) {
        // The task is checked first, so an unknown id fails with the no-data error even though the
        // version lookups would only return null.
        AbilityInterfaceTaskPo taskPo = queryTask(taskId);
        // 取启用的版本，没有启用的版本时取最新的版本
        AbilityInterfaceTaskVersionPo versionQuery = new AbilityInterfaceTaskVersionPo();
        versionQuery.setTaskId(taskId);
        versionQuery.setStatus(1);
        AbilityInterfaceTaskVersionPo versionPo = abilityInterfaceTaskVersionMapper.queryByTaskVersionInfo(versionQuery);
        if (versionPo == null) {
            // Clearing status turns the same query into a lookup over all versions of the task;
            // the tests expect v2 once every version is disabled.
            versionQuery.setStatus(null);
            versionPo = abilityInterfaceTaskVersionMapper.queryByTaskVersionInfo(versionQuery);
        }
        if (versionPo == null) {
            // A task with no versions at all is returned with its task fields only.
            return RspBO.success(BeanMapper.map(taskPo, InsertTaskReqBo.class));
        }
        // Otherwise the version service builds the full answer, including the version's bound
        // ability ids.
        return abilityInterfaceTaskVersionService.queryByTaskVersionId(versionPo.getTaskVersionId());
    }

    /**
     * 按任务id查询任务，没有数据时报错
     */
    private AbilityInterfaceTaskPo queryTask(Long taskId) {
        AbilityInterfaceTaskPo query = new AbilityInterfaceTaskPo();
        query.setTaskId(taskId);
        AbilityInterfaceTaskPo taskPo = abilityInterfaceTaskMapper.queryByTaskInfo(query);
        if (taskPo == null) {
            throw new ZTBusinessException("输入的任务id没有数据！");
        }
        return taskPo;
    }

    @Override
    public RspBO<RspPage<List<AbilityInterfaceTaskRspBo>>> queryByCond(AbilityInterfaceTaskReqBo abilityInterfaceTaskReqBo) {
        // 设置分页参数，紧接着的第一条查询被分页
        Page page = PageMethod.startPage(abilityInterfaceTaskReqBo.getPageNo(), abilityInterfaceTaskReqBo.getPageSize());
        // page.getTotal() is filled by that paged query, so it counts every matching row and not
        // just this page; e.g. 3 tasks with pageNo 2 and pageSize 2 give one row and total 3.
        List<AbilityInterfaceTaskRspBo> taskList = abilityInterfaceTaskMapper.queryByCond(abilityInterfaceTaskReqBo);
        return RspBO.success(new RspPage<>(abilityInterfaceTaskReqBo.getPageSize(), abilityInterfaceTaskReqBo.getPageNo(),
                taskList, page.getTotal()));
    }

    @Override
    @Transactional
    public RspBO<String> insert(InsertTaskReqBo abilityInterfaceTaskReqBo) {
        // 任务名称不能重复
        AbilityInterfaceTaskPo query = new AbilityInterfaceTaskPo();
        // Only taskName is set on the probe, so a second task named 任务一 is rejected whatever its
        // other fields are.
        query.setTaskName(abilityInterfaceTaskReqBo.getTaskName());
        if (abilityInterfaceTaskMapper.queryByTaskInfo(query) != null) {
            throw new ZTBusinessException("任务名称已存在，请检查！");
        }
        AbilityInterfaceTaskPo taskPo = BeanMapper.map(abilityInterfaceTaskReqBo, AbilityInterfaceTaskPo.class);
        // The new task's id is read from taskPo after this call and handed to the version insert.
        abilityInterfaceTaskMapper.insert(taskPo);
        // 新任务的第一个版本直接启用
        insertTaskVersion(taskPo.getTaskId(), abilityInterfaceTaskReqBo.getTaskVersionInfo(), 1);
        return RspBO.success("新增任务成功！");
    }

    /**
     * 新增任务版本：生成请求和响应的xml逻辑，并绑定子能力
     */
    private void insertTaskVersion(Long taskId, AbilityInterfaceTaskVersionReqBo taskVersionInfo, Integer status) {
        AbilityInterfaceTaskVersionPo versionPo = BeanMapper.map(taskVersionInfo, AbilityInterfaceTaskVersionPo.class);
        // The id is cleared so a taskVersionId sent in the request never decides which row is
        // written.
        versionPo.setTaskVersionId(null);
        versionPo.setTaskId(taskId);
        versionPo.setStatus(status);
        // The xml is generated before the insert, so the stored row already holds both req and rsp
        // logic.
        fillXmlLogic(versionPo);
        abilityInterfaceTaskVersionMapper.insert(versionPo);
        // Bindings use the id of the version that was just inserted.
        bindAbilities(versionPo.getTaskVersionId(), taskVersionInfo.getAbilityIdList());
    }

    private static void fillXmlLogic(AbilityInterfaceTaskVersionPo versionPo) {
        // Each side is rebuilt from its own docx and rule on every save, so edited docx data
        // changes the stored xml; the update test swaps userId for uid and finds reqText.uid.
        versionPo.setReqXmlLogic(ruleToXml("req", versionPo.getReqDocxData(), versionPo.getReqTransRule()));
        versionPo.setRspXmlLogic(ruleToXml("rsp", versionPo.getRspDocxData(), versionPo.getRspTransRule()));
    }

    /**
     * RuleToXmlUtil 用静态变量区分请求和响应，所以设置与转换要一起进行
     */
    private static String ruleToXml(String reqOrRsp, String docx, String rule) {
        synchronized (RuleToXmlUtil.class) {
            RuleToXmlUtil.REQ_OR_RSP = reqOrRsp;
            return RuleToXmlUtil.ruleToXmlUtil(docx, rule);
        }
    }

    private void bindAbilities(Long taskVersionId, List<Long> abilityIdList) {
        // A null or empty list stores no bindings; otherwise there is one row per id in list
        // order, duplicates included, and an id need not exist in the registry.
        if (ObjectUtils.isEmpty(abilityIdList)) {
            return;
        }
        List<AbilityInterfaceTaskVersionBindPo> bindPoList = new ArrayList<>();
        for (Long abilityId : abilityIdList) {
            AbilityInterfaceTaskVersionBindPo bindPo = new AbilityInterfaceTaskVersionBindPo();
            bindPo.setTaskVersionId(taskVersionId);
            bindPo.setAbilityId(abilityId);
            bindPoList.add(bindPo);
        }
        // All rows go in one batch call.
        abilityInterfaceTaskVersionBindMapper.insertList(bindPoList);
    }

    @Override
    @Transactional
    public RspBO<String> update(InsertTaskReqBo abilityInterfaceTaskReqBo) {
        AbilityInterfaceTaskVersionReqBo taskVersionInfo = abilityInterfaceTaskReqBo.getTaskVersionInfo();
        // createFlag 1 saves a new version; any other value, null included, edits the task and the
        // version chosen by taskVersionInfo.taskVersionId.
        if (Integer.valueOf(1).equals(abilityInterfaceTaskReqBo.getCreateFlag())) {
            // 另存为新版本：同一任务下版本号不能重复，新版本不启用
            AbilityInterfaceTaskVersionPo query = new AbilityInterfaceTaskVersionPo();
            query.setTaskId(abilityInterfaceTaskReqBo.getTaskId());
            query.setVersion(taskVersionInfo.getVersion());
            // Version labels are checked within this task only.
            if (abilityInterfaceTaskVersionMapper.queryByTaskVersionInfo(query) != null) {
                throw new ZTBusinessException("该任务已存在版本" + taskVersionInfo.getVersion() + "，请检查！");
            }
            // Status 0 leaves the currently enabled version in place.
            insertTaskVersion(abilityInterfaceTaskReqBo.getTaskId(), taskVersionInfo, 0);
            return RspBO.success("新增任务版本成功！");
        }
        // 修改任务信息和当前版本
        abilityInterfaceTaskMapper.update(BeanMapper.map(abilityInterfaceTaskReqBo, AbilityInterfaceTaskPo.class));
        AbilityInterfaceTaskVersionPo versionPo = BeanMapper.map(taskVersionInfo, AbilityInterfaceTaskVersionPo.class);
        fillXmlLogic(versionPo);
        abilityInterfaceTaskVersionMapper.update(versionPo);
        // 重新绑定子能力
        abilityInterfaceTaskVersionBindMapper.deleteByTaskVersionId(versionPo.getTaskVersionId());
        bindAbilities(versionPo.getTaskVersionId(), taskVersionInfo.getAbilityIdList());
        return RspBO.success("修改任务成功！");
    }

    @Override
    @Transactional
    public RspBO<String> deleteByTaskId(Long taskId) {
        // The task row is deleted first, so an unknown id fails before any version or binding is
        // touched.
        if (abilityInterfaceTaskMapper.deleteByTaskId(taskId) == 0) {
            throw new ZTBusinessException("输入的任务id没有数据！");
        }
        // 删除任务的所有版本及其子能力绑定关系
        List<Long> taskVersionIdList = abilityInterfaceTaskVersionMapper.queryByCond(taskId).stream()
                .map(AbilityInterfaceTaskVersionPo::getTaskVersionId).collect(Collectors.toList());
        // Skipped when the task had no versions.
        if (!taskVersionIdList.isEmpty()) {
            abilityInterfaceTaskVersionBindMapper.deleteByTaskVersionIdList(taskVersionIdList);
        }
        abilityInterfaceTaskVersionMapper.deleteByTaskId(taskId);
        // The count is the number of versions found; e.g. a task with only v1 gives 共删除1个版本.
        return RspBO.success("删除任务成功，共删除" + taskVersionIdList.size() + "个版本！");
    }

    @Override
    public RspBO<RspPage<List<QueryAbilityRspBo>>> queryAbilityList(QueryAbilityReqBo queryAbilityReqBo) {
        // Same paging pattern as queryByCond: the page is started right before the registry query
        // it applies to.
        Page page = PageMethod.startPage(queryAbilityReqBo.getPageNo(), queryAbilityReqBo.getPageSize());
        List<QueryAbilityRspBo> abilityList = abilityInterfaceTaskMapper.queryAbilityList(queryAbilityReqBo);
        return RspBO.success(new RspPage<>(queryAbilityReqBo.getPageSize(), queryAbilityReqBo.getPageNo(),
                abilityList, page.getTotal()));
    }

    @Override
    @Transactional
    public RspBO<String> changeTaskStatus(AbilityTaskStatusChangeBo abilityTaskStatusChangeBo) {
        // 没有指定能力时取任务的主能力
        if (abilityTaskStatusChangeBo.getAbilityId() == null && abilityTaskStatusChangeBo.getTaskId() != null) {
            abilityTaskStatusChangeBo.setAbilityId(queryTask(abilityTaskStatusChangeBo.getTaskId()).getAbilityId());
        }
        if (abilityTaskStatusChangeBo.getAbilityId() == null) {
            throw new ZTBusinessException("没有指定能力id或任务id");
        }
        // Upsert keyed by ability: the first call inserts the trans row and later calls update it.
        if (abilityInterfaceTaskMapper.qryTransInfoByAbilityId(abilityTaskStatusChangeBo.getAbilityId()) == null) {
            abilityInterfaceTaskMapper.insertTransInfo(abilityTaskStatusChangeBo);
        } else {
            abilityInterfaceTaskMapper.changeTaskStatus(abilityTaskStatusChangeBo);
        }
        return RspBO.success("变更任务状态成功！");
    }

    @Override
    public RspBO<List<EnumRspBo>> getSimpleMethods() {
        // Options follow the enum's declaration order, with label as label and code as value;
        // getTags and getAttributes do the same for their enums.
        return RspBO.success(Arrays.stream(BaseMethods.values())
                .map(method -> EnumRspBo.builder().label(method.getLabel()).value(method.getCode()).build())
                .collect(Collectors.toList()));
    }

    @Override
    public RspBO<List<EnumRspBo>> getTags() {
        return RspBO.success(Arrays.stream(BaseTags.values())
                .map(tag -> EnumRspBo.builder().label(tag.getLabel()).value(tag.getCode()).build())
                .collect(Collectors.toList()));
    }

    @Override
    public RspBO<List<EnumRspBo>> getAttributes() {
        return RspBO.success(Arrays.stream(BaseAttributes.values())
                .map(attribute -> EnumRspBo.builder().label(attribute.getLabel()).value(attribute.getCode()).build())
                .collect(Collectors.toList()));
    }

    @Override
    public RspBO<Map<String, List<EnumRspBo>>> getOperators() {
        // IF 与 FOR 标签的比较操作符，按比较值的类型分组
        List<EnumRspBo> equality = Arrays.asList(operator("等于", "=="), operator("不等于", "!="));
        // number gets its own copy of the two equality operators plus four ordering ones, six in
        // all, while string and object share the same two-entry list.
        List<EnumRspBo> number = new ArrayList<>(equality);
        number.addAll(Arrays.asList(operator("大于", ">"), operator("大于等于", ">="), operator("小于", "<"), operator("小于等于", "<=")));
        // LinkedHashMap keeps the keys in the order number, string, object.
        Map<String, List<EnumRspBo>> operatorMap = new LinkedHashMap<>();
        operatorMap.put("number", number);
        operatorMap.put("string", equality);
        operatorMap.put("object", equality);
        return RspBO.success(operatorMap);
    }

    private static EnumRspBo operator(String label, String value) {
        return EnumRspBo.builder().label(label).value(value).build();
    }

    @Override
    public RspBO<List<EnumRspBo>> getMethods() {
        // 行内对外提供的动作即能力注册表中的能力
        return RspBO.success(abilityInterfaceTaskMapper.queryAbilityList(new QueryAbilityReqBo()).stream()
                .map(ability -> EnumRspBo.builder().label(ability.getAbilityName()).value(ability.getAbilityEname()).build())
                .collect(Collectors.toList()));
    }

    @Override
    public RspBO<String> getMethodTemplate(String method) {
        if (StringUtils.isBlank(method)) {
            throw new ZTBusinessException("没有指定动作");
        }
        // The English name must exist in the registry before a template is built for it.
        if (abilityInterfaceTaskVersionMapper.getAbilityIdByAbilityEname(method) == null) {
            throw new ZTBusinessException("不存在该动作：" + method);
        }
        return RspBO.success(RuleToXmlUtil.getInvokeXml(method));
    }

    @Override
    public String getTagXmlByJson(JSONObject jsonObject) {
        // The one node is wrapped in an array because the util converts a list of nodes; the
        // result is the xml for that one tag.
        JSONArray nodes = new JSONArray();
        nodes.add(jsonObject);
        return AdvancedJsonToXmlUtil.getChildXmlWithArray(nodes);
    }

    @Override
    public JSONArray getAdvancedJsonByJson(JSONObject jsonObject) {
        Object docx = jsonObject.get("docx");
        // docx may arrive as JSON text or as a parsed object; objects are serialized back to text
        // and null stays null.
        String docxString = docx == null || docx instanceof String ? (String) docx : JSON.toJSONString(docx);
        // No rule is passed, so the xml is built from the docx alone and then turned into advanced
        // JSON.
        return getAdvancedJsonByXml(ruleToXml(jsonObject.getString("reqOrRsp"), docxString, null));
    }

    @Override
    public JSONArray getAdvancedJsonByXml(String xml) {
        // Blank input and malformed xml both end in ZTBusinessException, so callers handle one
        // exception type.
        if (StringUtils.isBlank(xml)) {
            throw new ZTBusinessException("xml内容为空！");
        }
        try {
            // Only the root's children are converted; the root element itself is not part of the
            // result.
            return getAdvancedJsonByElement(DocumentHelper.parseText(xml).getRootElement());
        } catch (DocumentException e) {
            throw new ZTBusinessException("xml格式错误：" + e.getMessage());
        }
    }

    /**
     * 子标签逐个转为 {"tag": 标签名, 属性名: 属性值, "child": [子标签]}，与 AdvancedJsonToXmlUtil 互逆
     */
    private static JSONArray getAdvancedJsonByElement(Element parent) {
        JSONArray nodes = new JSONArray();
        // Example: <ROOT><A x="1"><B/></A></ROOT> gives
        // [{"tag":"A","x":"1","child":[{"tag":"B"}]}]; element text is not carried.
        for (Element element : parent.elements()) {
            // The ordered JSONObject keeps tag first and the attributes in document order.
            JSONObject node = new JSONObject(true);
            node.put("tag", element.getName());
            for (Attribute attribute : element.attributes()) {
                node.put(attribute.getName(), attribute.getValue());
            }
            // Leaf elements get no child key at all, not an empty array.
            if (!element.elements().isEmpty()) {
                node.put("child", getAdvancedJsonByElement(element));
            }
            nodes.add(node);
        }
        return nodes;
    }

    @Override
    @Transactional
    public String xmlToTask() {
        // 已有xml逻辑但还没有任务的能力，各生成一个启用的v1版本任务
        List<AbilityTransToTaskBo> transList = abilityInterfaceTaskMapper.getTransXmlList();
        // One task is created per listed ability and named after that ability.
        for (AbilityTransToTaskBo trans : transList) {
            AbilityInterfaceTaskPo taskPo = new AbilityInterfaceTaskPo();
            taskPo.setTaskName(trans.getAbilityName());
            taskPo.setAbilityId(trans.getAbilityId());
            abilityInterfaceTaskMapper.insert(taskPo);
            AbilityInterfaceTaskVersionPo versionPo = new AbilityInterfaceTaskVersionPo();
            versionPo.setTaskId(taskPo.getTaskId());
            versionPo.setVersion("v1");
            versionPo.setStatus(1);
            versionPo.setReqXmlLogic(trans.getFrontXmlLogic());
            versionPo.setRspXmlLogic(trans.getBackXmlLogic());
            // Transfer rules are rebuilt from the existing xml; a blank side keeps a null rule,
            // and malformed xml throws and ends the loop.
            versionPo.setReqTransRule(StringUtils.isBlank(trans.getFrontXmlLogic()) ? null : getAdvancedJsonByXml(trans.getFrontXmlLogic()).toJSONString());
            versionPo.setRspTransRule(StringUtils.isBlank(trans.getBackXmlLogic()) ? null : getAdvancedJsonByXml(trans.getBackXmlLogic()).toJSONString());
            abilityInterfaceTaskVersionMapper.insert(versionPo);
            // Each generated version is bound only to its own ability.
            bindAbilities(versionPo.getTaskVersionId(), Collections.singletonList(trans.getAbilityId()));
        }
        return "共生成" + transList.size() + "个任务！";
    }

    @Override
    public RspBO<PreviewTransformRspBo> previewTransform(PreviewTransformReqBo previewTransformReqBo) {
        // The counters start at zero and both sides add to them, so when both previews run they
        // hold req plus rsp totals.
        PreviewTransformRspBo rspBo = PreviewTransformRspBo.builder().mappingCount(0).methodCount(0).requiredCount(0).build();
        String previewType = previewTransformReqBo.getPreviewType();
        List<String> errorList = new ArrayList<>();
        // A blank previewType runs both sides and req or rsp runs one; any other value runs
        // neither and reports success.
        if (StringUtils.isBlank(previewType) || "req".equals(previewType)) {
            try {
                FaceMsgContext<Object> context = previewSide(previewTransformReqBo, rspBo, "req", previewTransformReqBo.getFrontXmlLogic(),
                        previewTransformReqBo.getReqDocxData(), previewTransformReqBo.getReqTransRule(),
                        previewTransformReqBo.getReqJsonTemplate(), previewTransformReqBo.getTargetReqJsonTemplate());
                rspBo.setReqResult(toText(upath.get(context, REQ_TEXT_PATH)));
                // Headers are read after the xml has run, so they show the context's final state.
                rspBo.setReqHeaderResult(toText(upath.get(context, "$.system.base.headers")));
            } catch (Exception e) {
                rspBo.setReqErrorMessage(e.getMessage());
                errorList.add("请求预览失败：" + e.getMessage());
            }
        }
        if (StringUtils.isBlank(previewType) || "rsp".equals(previewType)) {
            try {
                FaceMsgContext<Object> context = previewSide(previewTransformReqBo, rspBo, "rsp", previewTransformReqBo.getBackXmlLogic(),
                        previewTransformReqBo.getRspDocxData(), previewTransformReqBo.getRspTransRule(),
                        previewTransformReqBo.getRspJsonTemplate(), previewTransformReqBo.getTargetRspJsonTemplate());
                rspBo.setRspResult(toText(upath.get(context, RSP_TEXT_PATH)));
            } catch (Exception e) {
                rspBo.setRspErrorMessage(e.getMessage());
                errorList.add("响应预览失败：" + e.getMessage());
            }
        }
        // success is true only when no attempted side failed; the messages are joined with a
        // full-width semicolon.
        rspBo.setSuccess(errorList.isEmpty());
        rspBo.setErrorMessage(errorList.isEmpty() ? null : String.join("；", errorList));
        return RspBO.success(rspBo);
    }

    /**
     * 预览一侧：取给定的xml，没有时由docx和规则生成，在预览上下文中执行，并填写xml、高级json和各项计数
     */
    private FaceMsgContext<Object> previewSide(PreviewTransformReqBo reqBo, PreviewTransformRspBo rspBo, String reqOrRsp,
                                               String xml, String docx, String rule, String text, String targetText) throws InterfaceException {
        // Required fields are counted from the docx before anything can fail, so a side that fails
        // later may already have added to requiredCount.
        rspBo.setRequiredCount(rspBo.getRequiredCount() + countNotNull(StringUtils.isBlank(docx) ? null : JSON.parse(docx)));
        // Given xml is used as is; docx and rule only matter when no xml is supplied.
        if (StringUtils.isBlank(xml)) {
            xml = ruleToXml(reqOrRsp, docx, rule);
        }
        // Parsing to advanced JSON also checks the xml, so blank or malformed xml throws here
        // before any context is built.
        JSONArray advancedJson = getAdvancedJsonByXml(xml);
        if ("req".equals(reqOrRsp)) {
            rspBo.setReqPreviewXml(xml);
            rspBo.setReqPreviewJson(advancedJson.toJSONString());
        } else {
            rspBo.setRspPreviewXml(xml);
            rspBo.setRspPreviewJson(advancedJson.toJSONString());
        }
        // Valuation tags count as mappings and class tags as method calls, at every depth of the
        // tree.
        rspBo.setMappingCount(rspBo.getMappingCount() + countTag(advancedJson, BaseTags.TAG_VALUATION.getCode()));
        rspBo.setMethodCount(rspBo.getMethodCount() + countTag(advancedJson, BaseTags.TAG_CLASS.getCode()));

        FaceMsgContext<Object> context = new FaceMsgContext<>();
        JSONObject headers = new JSONObject(true);
        // Request headers are copied first, so a non-blank contentType overrides any Content-Type
        // among them.
        if (reqBo.getHeaders() != null) {
            headers.putAll(reqBo.getHeaders());
        }
        if (StringUtils.isNotBlank(reqBo.getContentType())) {
            headers.put("Content-Type", reqBo.getContentType());
        }
        upath.put(context, "$.system.base.headers", headers);
        // The input text goes to this side's own path, parsed when it is valid JSON; the caller
        // reads the same path back after parsing.
        upath.put(context, "req".equals(reqOrRsp) ? REQ_TEXT_PATH : RSP_TEXT_PATH, toJson(text));
        if (StringUtils.isNotBlank(targetText)) {
            // targetText is set only when it is non-blank, at one path shared by both sides.
            upath.put(context, "$.system.variable.targetText", toJson(targetText));
        }
        // Executes the xml against the prepared context; its exceptions reach previewTransform's
        // catch.
        interfaceParser.parse(context, xml);
        return context;
    }

    private static Object toJson(String text) {
        // OrderedField keeps the input's key order; null and non-JSON text come back unchanged.
        return text != null && JSON.isValid(text) ? JSON.parse(text, Feature.OrderedField) : text;
    }

    private static String toText(Object value) {
        // Strings and null pass through; any other value is serialized with null-valued keys kept.
        return value == null || value instanceof String ? (String) value : JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
    }

    private static int countTag(JSONArray advancedJson, String tag) {
        // Example: [{"tag":X,"child":[{"tag":X},{"tag":Y}]}] counts 2 for X.
        int count = 0;
        for (Object node : advancedJson) {
            // Each node is expected to be a JSONObject, which is what getAdvancedJsonByElement
            // produces.
            JSONObject nodeObject = (JSONObject) node;
            count += tag.equals(nodeObject.getString("tag")) ? 1 : 0;
            if (nodeObject.containsKey("child")) {
                count += countTag(nodeObject.getJSONArray("child"), tag);
            }
        }
        return count;
    }

    /**
     * docx中notNull为true的字段个数，含嵌套对象和数组项中的字段
     */
    private static int countNotNull(Object docx) {
        int count = 0;
        // Non-map values, JSON arrays included, add nothing; an array field's items object is a
        // map value, so it is searched.
        if (docx instanceof Map) {
            Map<?, ?> docxMap = (Map<?, ?>) docx;
            // Only a Boolean true counts; e.g. a field with NOT_NULL true plus an items object
            // whose properties hold one more such field gives 2.
            count += Boolean.TRUE.equals(docxMap.get(ReadDocxListener.NOT_NULL)) ? 1 : 0;
            for (Object value : docxMap.values()) {
                count += countNotNull(value);
            }
        }
        return count;
    }

    @Override
    public RspBO<List<FieldMappingSuggestionBo>> suggestFieldMapping(JSONObject publicMethodSchema) {
        Object properties = publicMethodSchema.get(ReadDocxListener.PROPERTIES);
        Object docx = publicMethodSchema.get("docx");
        // Both parts are required; null, empty strings and empty maps are all rejected.
        if (ObjectUtils.isEmpty(properties) || ObjectUtils.isEmpty(docx)) {
            throw new ZTBusinessException("缺少对外方法参数结构properties或内部接口文档docx，请检查！");
        }
        // 对外参数按docx源单字段的写法记路径，数组后加[]
        Map<String, JSONObject> sourceFields = new LinkedHashMap<>();
        // The root path is empty, so a top-level field id is recorded simply as id.
        collectLeafFields(toJsonObject(properties), "", true, sourceFields);
        // 内部字段路径为 能力英文名.字段[.子字段...]
        Map<String, JSONObject> targetFields = new LinkedHashMap<>();
        // Each top-level docx key names an ability; entries without properties add no targets.
        for (Map.Entry<String, Object> ability : toJsonObject(docx).entrySet()) {
            JSONObject abilityProperties = toJsonObject(ability.getValue()).getJSONObject(ReadDocxListener.PROPERTIES);
            if (abilityProperties != null) {
                collectLeafFields(abilityProperties, ability.getKey() + ".", false, targetFields);
            }
        }
        List<FieldMappingSuggestionBo> suggestionList = new ArrayList<>();
        for (Map.Entry<String, JSONObject> targetField : targetFields.entrySet()) {
            FieldMappingSuggestionBo best = null;
            for (String sourceField : sourceFields.keySet()) {
                // Only the last path segments are compared; e.g. source user_id against target
                // queryUser.userId scores 80.
                int score = matchScore(lastName(sourceField), lastName(targetField.getKey()));
                // The strict greater-than keeps the first source reached when scores tie.
                if (score > 0 && (best == null || score > best.getScore())) {
                    best = FieldMappingSuggestionBo.builder().sourceField(sourceField).targetField(targetField.getKey())
                            .score(score).matchType(score == 100 ? "EXACT" : score == 80 ? "SIMILAR" : "CONTAINS")
                            .applied(sourceField.equals(targetField.getValue().getString(ReadDocxListener.ORIGIN_FIELD))).build();
                }
            }
            // A target for which no source scores above 0 gets no suggestion.
            if (best != null) {
                suggestionList.add(best);
            }
        }
        // Highest score first; List.sort is stable, so equal scores stay in target order.
        suggestionList.sort(Comparator.comparing(FieldMappingSuggestionBo::getScore).reversed());
        return RspBO.success(suggestionList);
    }

    private static JSONObject toJsonObject(Object value) {
        // Strings are parsed with key order kept; other values are converted with JSON.toJSON and
        // cast.
        return value instanceof String ? JSON.parseObject((String) value, Feature.OrderedField) : (JSONObject) JSON.toJSON(value);
    }

    /**
     * 收集叶子字段：没有properties、数组项也没有properties的字段
     */
    private static void collectLeafFields(JSONObject properties, String parentPath, boolean markArray, Map<String, JSONObject> leafFields) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            JSONObject field = toJsonObject(entry.getValue());
            // Example: with parentPath empty, {"user":{"properties":{"id":{}}}} records the leaf
            // user.id.
            String path = parentPath + entry.getKey();
            JSONObject children = field.getJSONObject(ReadDocxListener.PROPERTIES);
            JSONObject items = field.getJSONObject(ReadDocxListener.ITEMS);
            // A field counts as an array when it has items or its type is Array in any letter
            // case; then only items.properties count as its children.
            if (items != null || "Array".equalsIgnoreCase(field.getString(ReadDocxListener.TYPE))) {
                path += markArray ? RuleToXmlUtil.LIST_REPLACE : "";
                children = items == null ? null : items.getJSONObject(ReadDocxListener.PROPERTIES);
            }
            // A field with no children, or an array whose items have no properties, becomes a leaf
            // under its full path.
            if (ObjectUtils.isEmpty(children)) {
                leafFields.put(path, field);
            } else {
                collectLeafFields(children, path + ".", markArray, leafFields);
            }
        }
    }

    private static String lastName(String path) {
        String name = StringUtils.removeEnd(path, RuleToXmlUtil.LIST_REPLACE);
        // lastIndexOf gives -1 for a path without a dot, so the whole name is returned; e.g.
        // queryUser.id gives id.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * 同名100；忽略大小写、下划线和中划线后相同80；一方包含另一方60；不匹配0
     */
    private static int matchScore(String sourceName, String targetName) {
        if (sourceName.equals(targetName)) {
            return 100;
        }
        // Lowercasing and dropping underscores and hyphens turn both user_id and userId into
        // userid.
        String source = sourceName.toLowerCase().replace("_", "").replace("-", "");
        String target = targetName.toLowerCase().replace("_", "").replace("-", "");
        if (source.equals(target)) {
            return 80;
        }
        // Example: id against userId is not equal and folds to id and userid, which still differ,
        // but userid contains id, so the score is 60.
        return source.contains(target) || target.contains(source) ? 60 : 0;
    }
}

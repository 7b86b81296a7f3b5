/*
 * Builds JSON field schemas from spreadsheet rows read through EasyExcel's event listener. invoke
 * buffers each non-empty row as an ordered map keyed by column number, and extra records the row
 * indexes that mark the blocks of nested types. doAfterAllAnalysed then turns the rows before the
 * first block into top-level fields. getFieldInfo, getProperties and getItems call one another
 * recursively, so a field whose type names a block, or a List<...> of one, is expanded in place.
 * putObjectWithName files the finished schema under an ability name in a req or rsp bucket and
 * clears the buffers, so one instance can handle several sheets in turn; initResult must run
 * first, and getDocxResult reads the collected result.
 */
package com.quanovio.piscesplatform.config;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.CellExtra;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.plugin.base.exception.ZTBusinessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class ReadDocxListener extends AnalysisEventListener<Object> {

    private static final Logger log = LoggerFactory.getLogger(ReadDocxListener.class);

    /**
     * 用来存放能力的字段
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    /**
     * 用来存放能力单元格的下标
     */
    private List<Integer> indexList = new ArrayList<>();

    /**
     * Buckets "req" and "rsp" created by initResult, each mapping an ability name to its top-level
     * Object schema.
     */
    private Map<String, Map<String, JSONObject>> abilityResult = new HashMap<>();

    /**
     * Top-level fields of the sheet just analysed, keyed by the target field in column 1;
     * putObjectWithName copies it out and then clears it.
     */
    private JSONObject tempObject = new JSONObject();

    /**
     * 正在展开的对象类型，用来发现循环引用
     */
    private Set<String> expandingTypes = new HashSet<>();


    /**
     * Keys of the generated schema objects.
     */
    public static final String ORIGIN_FIELD = "originField";

    public static final String TARGET_FIELD = "targetField";

    public static final String DESCRIPTION = "description";

    public static final String TYPE = "type";

    public static final String NOT_NULL = "notNull";
    public static final String DEFAULT_VALUE = "defaultValue";

    public static final String PROPERTIES = "properties";
    public static final String ITEMS = "items";
    public static final String CLASS = "class";

    /**
     * Types written through unchanged; any other type is read either as List<...> or as the name
     * of a block defined further down the sheet.
     */
    public static final String[] TYPE_LIST = {"Integer","String","BigDecimal","Boolean","Long","Double","Array"};

    /**
     * 每解析一行字段，会存入map中，key是下标，value是字段的值
     */
    @Override
    public void invoke(Object object, AnalysisContext analysisContext) {
        // Round-tripping through JSON turns the row model into a map keyed by column number as a
        // string, "0" to "5" in the code below, kept in column order.
        Map<String, Object> rowMap = JSON.parseObject(JSON.toJSONString(object), Feature.OrderedField);
        // Empty rows are dropped, so positions in dataList count only non-empty rows.
        if (Boolean.FALSE .equals(rowMap.isEmpty())){
            //将解析到的一行放入list集合
            dataList.add(rowMap);
        }
    }

    /**
     * 要拿到能力的第一个单元格以及所有单元格的下标，方便之后区分主能力和其他能力
     * @param extra
     * @param context
     */
    @Override
    public void extra(CellExtra extra, AnalysisContext context) {
        // Indexes are only collected here; they are sorted once when reading ends.
        indexList.add(extra.getRowIndex());
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        //从小到大排序
        indexList.sort(Comparator.comparing(Integer::intValue));
        // Example: with extra rows [10, 15], the top-level fields are dataList positions 0 to 8,
        // because position 9 holds the header of the first nested block; with no extra rows, every
        // buffered row is top-level.
        int totalCount = 0;
        if (indexList.isEmpty()) {
            totalCount = dataList.size();
        } else {
            //因为索引值都是从0开始，所以取索引值要-1，
            totalCount = indexList.get(0)-1;
        }
        //获取主能力对应的多重字段
        for (int rowIndex = 0; rowIndex < totalCount; rowIndex++) {
            JSONObject fieldInfo = getFieldInfo(rowIndex);
            tempObject.put(dataList.get(rowIndex).get("1").toString(), fieldInfo);
        }
    }

    /**
     * 递归获取每一行的数据并构造json对象
     * @param rowIndex
     * @return
     */
    public JSONObject getFieldInfo(int rowIndex) {
        //每一行字段对象
        JSONObject fieldDetails = new JSONObject();

        //处理类型，判空
        if (ObjectUtils.isEmpty(dataList.get(rowIndex).get("3"))) {
            // The reported row number is 1-based, and the target field comes from column 1.
            throw new ZTBusinessException("类型为空，行数为" + (rowIndex + 1) + "目标字段为" + dataList.get(rowIndex).get("1"));
        }
        //这里判断Integer，String，BigDecimal，Boolean，Long，Double，Array
        String type = dataList.get(rowIndex).get("3").toString();
        type = type.trim();

        //判断是否是基础类型
        if (Boolean.FALSE.equals((Arrays.asList(TYPE_LIST).contains(type)))) {
            // Strips "List<" and the closing ">", so "List<Order>" becomes "Order", which getItems
            // resolves along with any further nesting.
            if (type.startsWith("List")) {
                //判断是否List<String>,List<Integer>..............等等
                type = type.substring(5, type.length() - 1);
                //去掉List<>类型中的尖括号
                fieldDetails.put(TYPE, "Array");
                fieldDetails.put(ITEMS, getItems(type,rowIndex));
            } else {
                //递归判断是否是引用类型
                fieldDetails.put(TYPE, "Object");
                // A non-list type outside TYPE_LIST is looked up as a block whose header row has
                // that name in column 0; a name with no such block yields an empty properties
                // object.
                fieldDetails.put(PROPERTIES, getProperties(type));
            }
        } else {
            fieldDetails.put(TYPE, type);
        }

        //处理其他的逻辑字段
        fieldDetails.put(ORIGIN_FIELD,dataList.get(rowIndex).get("0"));
        fieldDetails.put(DESCRIPTION,dataList.get(rowIndex).get("2"));
        // notNull is true only for the literal values "是" or "Y"; anything else, including an
        // empty cell, gives false.
        fieldDetails.put(NOT_NULL,"是".equals(dataList.get(rowIndex).get("4")) || "Y".equals(dataList.get(rowIndex).get("4")));
        fieldDetails.put(DEFAULT_VALUE,dataList.get(rowIndex).get("5"));
        return fieldDetails;
    }

    /**
     * 获取Object类型中的properties，根据Object类型名称找出能力名称
     * @param parentType 类型
     * @return
     */
    public JSONObject getProperties(String parentType) {
        JSONObject jsonObject = new JSONObject();
        // A type that contains itself, directly or through a list, cannot be expanded.
        if (!expandingTypes.add(parentType)) {
            throw new ZTBusinessException("类型存在循环引用，类型为" + parentType);
        }
        // Trace with indexList [10, 15] and 20 buffered rows: a type named at position 9 gets its
        // fields from positions 10 to 13 and stops before position 14, the header of the next
        // block; a type named at position 14 runs to the end, positions 15 to 19.
        int indexListSize = indexList.size();

        for (int i = 0; i < indexListSize; i++) {
            int objectMapIndex=indexList.get(i)-1;
            // Markers beyond the buffered rows are skipped.
            if (objectMapIndex  < dataList.size()) {
                Map<String, Object> objectMap = dataList.get(objectMapIndex);
                if (objectMap.get("0").equals(parentType)) {
                    //当前行是能力行，则从下一行开始循环，直到找到下一个能力/最后一行(如果下标为indexList最后一个值)的前一行，
                    // 则要获取第index+1个索引位置
                    int startRow = indexList.get(i);
                    int endRow = dataList.size();
                    //判断是否是最后一个下标
                    if (i + 1 != indexListSize){
                        //获取下一个能力所在行，则结束行为下一个能力减去1
                        endRow = indexList.get(i+1)-1;
                    }
                    for (int rowIndex = startRow; rowIndex < endRow; rowIndex++) {
                        JSONObject fieldInfo = getFieldInfo(rowIndex);
                        jsonObject.put(dataList.get(rowIndex).get("1").toString(), fieldInfo);
                    }
                    //找到就跳出循坏
                    break;
                }
            }
        }
        // Removed on the way out so the same type can still appear in sibling fields; only
        // repetition along one nesting path counts as a cycle.
        expandingTypes.remove(parentType);
        return jsonObject;
    }

    /**
     * 获取用来存放数组数据的json对象数组
     * @param itemsType
     * @param rowIndex
     * @return
     */
    public JSONObject getItems(String itemsType, int rowIndex) {
        JSONObject itemDetails = new JSONObject();
        // Handles list elements the same way getFieldInfo handles fields, so "List<List<String>>"
        // becomes an Array whose items are an Array of String.
        if (Boolean.FALSE.equals(Arrays.asList(TYPE_LIST).contains(itemsType))){
            if (itemsType.startsWith("List")) {
                itemDetails.put(TYPE, "Array");
                itemsType = itemsType.substring(5, itemsType.length() - 1);
                //把List<>中的尖括号去掉
                itemDetails.put(ITEMS, getItems(itemsType,rowIndex));
            } else {
                //递归判断是否是引用类型
                itemDetails.put(TYPE, "Object");
                itemDetails.put(PROPERTIES, getProperties(itemsType));
            }
        } else {
            itemDetails.put(TYPE, itemsType);
        }
        return itemDetails;
    }

    /**
     * 将要返回的map初始化
     */
    public void initResult() {
        // Must run before putObjectWithName and getDocxResult, which read these buckets and would
        // otherwise get null.
        abilityResult.put("req", new HashMap<>());
        abilityResult.put("rsp", new HashMap<>());
    }

    /**
     * 返回abilityResult结果集
     * @return
     */
    public Map<String, Map<String, JSONObject>> getDocxResult() {
        // Empty buckets are dropped so the caller sees only the sides that were filled.
        if (abilityResult.get("req").isEmpty()) {
            abilityResult.remove("req");
        }
        if (abilityResult.get("rsp").isEmpty()) {
            abilityResult.remove("rsp");
        }
        return abilityResult;
    }

    /**
     * 将类型名称放入abilityResult中
     * @param name
     */
    public void putObjectWithName(String name) {
        String[] split = name.split("-");
        // Names must look like "ability-req" or "ability-rsp", because the second part selects one
        // of the two buckets from initResult; any other shape returns at once and leaves the
        // buffered rows in place.
        if (split.length!=2){
            return;
        }
        String abilityEname = split[0];
        String reqOrRsp = split[1];

        JSONObject object = new JSONObject();
        object.put(TYPE, "Object");
        object.put("title", abilityEname+"能力详细信息");
        object.put(ORIGIN_FIELD,null);
        //深拷贝生成新的json对象
        object.put(PROPERTIES, JSON.parseObject(JSON.toJSONString(tempObject), Feature.OrderedField));
        abilityResult.get(reqOrRsp).put(abilityEname, object);
        //初始化属于下一个能力的数据
        tempObject.clear();
        indexList.clear();
        dataList.clear();
    }
}

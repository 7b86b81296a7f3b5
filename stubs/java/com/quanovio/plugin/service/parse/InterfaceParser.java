package com.quanovio.plugin.service.parse;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the maker's conversion engine: runs the INTERFACE element of a conversion XML on a
 * FaceMsgContext. Only the tags that RuleToXmlUtil and AdvancedJsonToXmlUtil emit are run:
 * VALUATION, FOR and CLASS (handed to the Methods bean named by the method code's part before the
 * first dot); comments are skipped and any other tag is an error.
 */
public class InterfaceParser {

    private final Upath upath;

    private final ApplicationContext applicationContext;

    public InterfaceParser(Upath upath, ApplicationContext applicationContext) {
        this.upath = upath;
        this.applicationContext = applicationContext;
    }

    public <M> void parse(FaceMsgContext<M> faceMsgContext, String xml) throws InterfaceException {
        Element root;
        try {
            root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new InterfaceException("xml格式错误: " + e.getMessage());
        }
        if (!BaseTags.TAG_INTERFACE.getCode().equals(root.getName())) {
            throw new InterfaceException("根标签必须是" + BaseTags.TAG_INTERFACE.getCode() + ": " + root.getName());
        }
        runChildren(faceMsgContext, root);
    }

    private <M> void runChildren(FaceMsgContext<M> faceMsgContext, Element parent) throws InterfaceException {
        for (Element element : parent.elements()) {
            MethodAttributeBO attributes = GeneralUtils.getMethodAttribute(element);
            String name = element.getName();
            if (BaseTags.TAG_VALUATION.getCode().equals(name)) {
                // 源路径没有值时不覆盖目标，之前写入的默认值保留
                Object value = upath.get(faceMsgContext, attributes.getInPath());
                if (value != null) {
                    String text = value instanceof String ? (String) value : JSON.toJSONString(value);
                    upath.put(faceMsgContext, attributes.getReturnPath(), GeneralUtils.getObjectByType(attributes.getType(), text));
                }
            } else if (BaseTags.TAG_FOR.getCode().equals(name)) {
                runFor(faceMsgContext, element, attributes);
            } else if (BaseTags.TAG_CLASS.getCode().equals(name)) {
                BaseMethods method;
                try {
                    method = BaseMethods.getWithCode(attributes.getMethod());
                } catch (ZTBusinessException e) {
                    throw new InterfaceException(e.getMessage());
                }
                String beanName = method.getCode().substring(0, method.getCode().indexOf('.'));
                applicationContext.getBean(beanName, Methods.class)
                        .doMethods(faceMsgContext, element.elementIterator(), attributes.getInPath(), method);
            } else {
                throw new InterfaceException("不支持的标签: " + name);
            }
        }
    }

    /**
     * FOR start="0" operator="&lt;" end="$.list.length()" step="++" variable="list": the body runs
     * with the loop's index readable as [*list*]; end is read once, before the first pass.
     */
    private <M> void runFor(FaceMsgContext<M> faceMsgContext, Element element, MethodAttributeBO attributes) throws InterfaceException {
        int index = toInt(upath.get(faceMsgContext, attributes.getStart()));
        int end = toInt(upath.get(faceMsgContext, attributes.getEnd()));
        String step = attributes.getStep();
        int increment = "++".equals(step) ? 1 : "--".equals(step) ? -1 : toInt(upath.get(faceMsgContext, step));
        String variable = attributes.getVariable();
        Integer outerIndex = faceMsgContext.getLoopIndexes().get(variable);
        try {
            for (; compare(index, attributes.getOperator(), end); index += increment) {
                faceMsgContext.getLoopIndexes().put(variable, index);
                runChildren(faceMsgContext, element);
            }
        } finally {
            if (outerIndex == null) {
                faceMsgContext.getLoopIndexes().remove(variable);
            } else {
                faceMsgContext.getLoopIndexes().put(variable, outerIndex);
            }
        }
    }

    private static boolean compare(int left, String operator, int right) throws InterfaceException {
        switch (operator) {
            case "<":
                return left < right;
            case "<=":
                return left <= right;
            case ">":
                return left > right;
            case ">=":
                return left >= right;
            case "==":
                return left == right;
            case "!=":
                return left != right;
            default:
                throw new InterfaceException("不支持的操作符: " + operator);
        }
    }

    private static int toInt(Object value) throws InterfaceException {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new InterfaceException("不是整数: " + value);
        }
    }
}

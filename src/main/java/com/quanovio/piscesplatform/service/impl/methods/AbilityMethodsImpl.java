/*
 * Runs the Ability.invoke step of a method definition in preview mode. doMethods sends that one
 * method to doInvoke. doInvoke reads the step's child elements in order and resolves each param
 * through Upath against the message context. It then calls JsHelper.invoke at the first valuation
 * element and writes the result back into the context. Any other method, an unexpected tag or a
 * missing valuation raises InterfaceException.
 */
package com.quanovio.piscesplatform.service.impl.methods;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.abilityweb.component.js.JsHelper;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述:preview预览模式
 **/
@Service("Ability")
public class AbilityMethodsImpl implements Methods {

    private static final Logger log = LoggerFactory.getLogger(AbilityMethodsImpl.class);

    /**
     * Resolves the param in-paths to values and stores the call result at the return path.
     */
    @Autowired
    private Upath upath;

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator,
                                 String inPath, BaseMethods method) throws InterfaceException {
        // Only Ability_invoke is handled; every other BaseMethods value is rejected, with its code
        // in the message.
        switch (method) {
            case Ability_invoke:
                return doInvoke(faceMsgContext, iterator);
            default:
                throw new InterfaceException("Ability预览模式中不存在该方法: " + method.getCode());
        }
    }

    /**
     * Params are positional and must come before the valuation element that uses them; the return
     * value is whatever upath.put returns.
     */
    private <M> boolean doInvoke(FaceMsgContext<M> faceMsgContext, Iterator iterator)
            throws InterfaceException {
        Object baseObj = null;
        // Each of these stays null until its param is seen, and the null checks below let each
        // slot take only the first matching param.
        String svcName = null, version = null, reqData = null, inputProtocol = null;

        while (iterator.hasNext()) {
            Element next = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(next);

            // 获取 param 接口体的内容
            if (next.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                // Params are routed by type. The first param not typed string becomes baseObj, and
                // string params fill svcName, version, reqData and inputProtocol in that order.
                // For example, params typed (map, string, string, string) set baseObj, svcName,
                // version and reqData, and leave inputProtocol null. A later non-string param, or
                // a sixth string, matches no branch and is ignored.
                if (baseObj == null && !BaseObjects.OBJECT_STRING.getCode().equals(tagAttributes.getType())) {
                    // 获取第一个非字符串参数
                    baseObj = upath.get(faceMsgContext, tagAttributes.getInPath());

                } else if (svcName == null && BaseObjects.OBJECT_STRING.getCode().equals(tagAttributes.getType())) {
                    // 获取 svcName
                    svcName = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();

                } else if (version == null && BaseObjects.OBJECT_STRING.getCode().equals(tagAttributes.getType())) {
                    // 获取 version
                    version = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();

                } else if (reqData == null && BaseObjects.OBJECT_STRING.getCode().equals(tagAttributes.getType())) {
                    // 获取 入参
                    Object reqObj = upath.get(faceMsgContext, tagAttributes.getInPath());
                    if (reqObj instanceof JSON) {
                        // WriteMapNullValue keeps keys with null values in the serialized request
                        // instead of dropping them.
                        reqData = ((JSON) reqObj).toString(SerializerFeature.WriteMapNullValue);
                    } else {
                        reqData = reqObj.toString();
                    }
                } else if (inputProtocol == null && BaseObjects.OBJECT_STRING.getCode().equals(tagAttributes.getType())) {
                    // 获取 inputProtocol
                    inputProtocol = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
                }
            }
            // 填充返回值
            else if (next.getName().equals(BaseTags.TAG_VALUATION.getCode()) && !tagAttributes.getReturnPath().isEmpty()) {
                // A valuation with an empty return path never gets here; it falls to the else
                // branch and fails.
                String result;
                try {
                    if (inputProtocol == null) {
                        result = JsHelper.invoke(baseObj, svcName, version, reqData);
                    } else {
                        result = JsHelper.invoke(baseObj, svcName, version, reqData, inputProtocol);
                    }
                } catch (Exception e) {
                    log.error("预览模式Ability.invoke调用异常: svcName={}", svcName, e);
                    // A failed call still gives a result: an ordered JSON object with resultCode
                    // 9999 and the exception message, which is written back like a normal
                    // response.
                    result = new JSONObject(true).fluentPut("resultCode", "9999")
                            .fluentPut("resultMessage", "预览模式调用异常:" + e.getMessage()).toJSONString();
                }
                log.info("预览模式Ability.invoke: svcName={}, version={}, 模拟响应={}", svcName, version, result);

                // The result string is converted to the valuation's type before it is stored.
                // Returning here means elements after the first valuation are never read.
                return upath.put(faceMsgContext,
                        tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), result));

            } else {
                throw new InterfaceException("Ability.invoke()预览模式方法出现了错误参数: " + next.getName());
            }
        }
        // Reached when the elements run out with no valuation, including when the iterator is
        // empty.
        throw new InterfaceException("Ability.invoke()预览模式方法失败: 没有返回赋值!");
    }

}

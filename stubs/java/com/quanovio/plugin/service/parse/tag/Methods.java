package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;

import java.util.Iterator;

/**
 * Stand-in for the maker's plugin library: a family of methods that a CLASS tag calls. The bean
 * name is the part of the method code before the first dot, e.g. "Ability".
 */
public interface Methods {

    /**
     * @param iterator the CLASS tag's child elements (PARAM and VALUATION)
     * @param inPath   the CLASS tag's inPath
     */
    <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath,
                          BaseMethods method) throws InterfaceException;
}

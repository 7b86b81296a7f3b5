package com.quanovio.plugin.base.exception;

import com.quanovio.portalcommon.model.bo.RspBO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Stand-in for the maker's plugin library: answers a ZTBusinessException with the RspBO envelope,
 * code RspBO.FAIL_CODE and the exception's message.
 */
@RestControllerAdvice
public class BusinessExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(BusinessExceptionHandler.class);

    @ExceptionHandler(ZTBusinessException.class)
    public RspBO<Object> handle(ZTBusinessException e) {
        log.warn("业务异常: {}", e.getMessage());
        return new RspBO<>(RspBO.FAIL_CODE, e.getMessage(), null);
    }
}

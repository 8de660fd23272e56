/*
 * A reply type with no fields beyond the shared result and response time.
 */
package com.zalbera.aischool.service.entity;

/**
 * 不读取应答体内容的通用应答。
 */
public class DefaultReseponse extends BaseResponse<DefaultReseponse> {

    private static final long serialVersionUID = 1L;
}

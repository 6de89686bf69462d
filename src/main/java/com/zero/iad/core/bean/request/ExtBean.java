package com.zero.iad.core.bean.request;

/**
 * The request's ext object, sent empty.
 */
public class ExtBean {
}

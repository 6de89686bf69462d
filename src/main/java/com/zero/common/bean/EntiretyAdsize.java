package com.zero.common.bean;

/**
 * The size of an entirety (full-view) ad.
 */
public class EntiretyAdsize {
}

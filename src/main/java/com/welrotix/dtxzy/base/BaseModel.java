package com.welrotix.dtxzy.base;

/**
 * 数据处理
 */
public class BaseModel {

}

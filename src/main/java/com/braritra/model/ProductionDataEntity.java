package com.braritra.model;

import java.io.Serializable;

/**
 * 一条生产数据（交坯界面保留的字段类型，界面本身不读写它的内容）
 */
public class ProductionDataEntity implements Serializable {
}

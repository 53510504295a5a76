package com.qm.marry.module.HttpOperation;

/**
 * UserActivity 中声明的列表适配器类型（该页面未填充数据）
 */
public class GridAdapter {
}

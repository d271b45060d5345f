package net.welvalix.sifa.aclient.entity;

import java.io.Serializable;

/**
 * 执行地变更记录（人员变更实体）。变更记录列表只声明这个类型的数组字段，记录本身以服务返回的 Map 传递，
 * 所以这里没有成员。
 */
public class EmpMove implements Serializable {
}

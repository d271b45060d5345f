package net.welvalix.sifa.aclient.entity;

/**
 * 特殊请假记录。特殊请假记录列表只把它作数组字段的类型，记录本身以 Map 行显示。
 */
public class SpecialLeaveInfo {
}

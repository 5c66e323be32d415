package com.galnevia.process.workitem.inf;

/**
 * @description 获得实体操作类对象工厂类
 */

public class EntityOprFactory {

	/**
	 * @description 根据实体的类型编号获得实体操作类对象
	 * @param oprCls 实体类型编号，oprCls = 6 表示 部门 DeptOperation
	 * @return 相关实体类别的操作类对象，不支持的编号返回null
	 */
	public static IEntityOperation getInstance(int oprCls) {
		IEntityOperation itemOp = null;
		switch (oprCls) {
		case 6:
			itemOp = new DeptOperation();
			break;
		}
		return itemOp;
	}
}

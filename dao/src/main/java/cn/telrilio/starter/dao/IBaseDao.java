package cn.telrilio.starter.dao;

import java.util.Collection;
import java.util.List;

/**
 * 对 Mybatis 的 Mapper 做 简单的 数据库 封装
 *          这个类相当于 service 层了
 * @param <Entity>     数据库记录 的 对象 格式
 * @param <ID>         记录的 id 的 数据格式
 */
public interface IBaseDao<Entity, ID> {

	/**
	 * 创建一个实例
	 * @param entity 实体对象
	 * @return 创建后的实例对象
	 */
	Entity insert(Entity entity);

	/**
	 * 批量 创建
	 * @param entityList 实体对象列表
	 */
	Collection<Entity> batchInsert(List<Entity> entityList);

	/**
	 * 更新 一个实例
	 * @param entity 要更新 的 实例对象 (所有属性 write)
	 * @return 更影响 行数
	 */
	long updateById(Entity entity);

	/**
	 * 按需更新一个实例
	 * @param entity 不为null 字段会被更新
	 * @return 影响行数
	 */
	long updateByIdSelective(Entity entity);

	/**
	 * 按条件更新
	 * @param con  条件实体
	 * @param entity 要更新 的 实例对象 (所有属性 write)
	 * @return 影响行数
	 */
	long updateByExample(Entity entity, Example con);

	/**
	 * 按需更新
	 * @param con 条件实体
	 * @param entity  不为null 字段会被更新
	 * @return 影响行数
	 */
	long updateByExampleSelective(Entity entity, Example con);

	/**
	 * 删除一个实例
	 * @param id id
	 * @return 影响行数
	 */
	long deleteById(ID id);

	/**
	 * 删除 多个实例
	 * @param con 条件实体
	 * @return 影响行数
	 */
	long deleteByExample(Example con);

	/**
	 * 查找 所有实例对象
	 * @return 实例列表
	 */
	List<Entity> findAll();

	/**
	 * 根据 条件查找
	 * @param con 条件实体
	 * @return 实例列表
	 */
	List<Entity> findByExample(Example con);

	/**
	 * 根据 id 查找
	 * @param id  id
	 * @return 实例对象
	 */
	Entity findById(ID id);



	// ==================================== 供 Condition 操作函数 =====================================

	/**
	 * 条件查询 单个实例
	 * @param entity  实体的 非空字段都会被 当成查询 条件
	 * @return 实例对象
	 */
	Entity findOne(Entity entity);


	/**
	 * 条件查询
	 * @param entity  实体的 非空字段都会被 当成查询 条件
	 * @return 实例列表
	 */
	List<Entity> find(Entity entity);


	// 条件删除
	long delete(Entity entity);


}

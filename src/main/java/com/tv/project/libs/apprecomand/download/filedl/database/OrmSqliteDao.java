package com.tv.project.libs.apprecomand.download.filedl.database;

import java.util.List;

/**
 * 数据库操作接口
 *
 * @param <T>
 */
public interface OrmSqliteDao<T> {

    /**
     * 保存数据
     *
     * @return 是否保存成功
     */
    public boolean save(T t);

    /**
     * 查找全部数据
     */
    public List<T> find();

    /**
     * 更新数据
     */
    public boolean update(T t);

    /**
     * 删除数据
     */
    public boolean delete(T t);

    /**
     * 删除全部数据
     */
    public boolean deleteAll();

    /**
     * 保存或者更新数据
     */
    public boolean saveOrUpdate(T entity);

    /**
     * Runs raw SQL through the DAO and returns false when SQLException is thrown.
     */
    boolean executeSql(String sql);
}

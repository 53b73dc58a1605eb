/*
 * MyBatis mapper for TaskInfo rows, where key operations take a TaskInfoKey and bulk operations a
 * TaskInfoExample filter.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskInfoExample;
import com.jalsarel.webserverar.model.TaskInfoKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TaskInfoMapper {

	int countByExample(TaskInfoExample example);

	int deleteByExample(TaskInfoExample example);

	/**
	 * Returns the number of rows removed, so 0 means no row had that key.
	 */
	int deleteByPrimaryKey(TaskInfoKey key);

    int insert(TaskInfo row);

    int insertSelective(TaskInfo row);

	List<TaskInfo> selectByExample(TaskInfoExample example);

    TaskInfo selectByPrimaryKey(TaskInfoKey key);

    int updateByPrimaryKeySelective(TaskInfo row);

    int updateByPrimaryKey(TaskInfo row);

	/**
	 * record and example are bound by name.
	 */
	int updateByExampleSelective(@Param("record") TaskInfo record,
			@Param("example") TaskInfoExample example);

	int updateByExample(@Param("record") TaskInfo record,
			@Param("example") TaskInfoExample example);

}

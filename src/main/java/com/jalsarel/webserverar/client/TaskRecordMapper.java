/*
 * MyBatis mapper for TaskRecord rows, addressed by a TaskRecordKey for single-row work and by
 * TaskRecordExample criteria for counts, lists and bulk changes.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.TaskRecord;
import com.jalsarel.webserverar.model.TaskRecordExample;
import com.jalsarel.webserverar.model.TaskRecordKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TaskRecordMapper {

	int countByExample(TaskRecordExample example);

	int deleteByExample(TaskRecordExample example);

	int deleteByPrimaryKey(TaskRecordKey key);

    int insert(TaskRecord row);

    int insertSelective(TaskRecord row);

	/**
	 * Returns one list element per matching row, empty when none match.
	 */
	List<TaskRecord> selectByExample(TaskRecordExample example);

    TaskRecord selectByPrimaryKey(TaskRecordKey key);

    int updateByPrimaryKeySelective(TaskRecord row);

    int updateByPrimaryKey(TaskRecord row);

	/**
	 * Named record and example parameters keep the new values apart from the filter.
	 */
	int updateByExampleSelective(@Param("record") TaskRecord record,
			@Param("example") TaskRecordExample example);

	int updateByExample(@Param("record") TaskRecord record,
			@Param("example") TaskRecordExample example);

}

/*
 * MyBatis mapper for MissionRecord rows, keyed by a MissionRecordKey object, plus counts, selects,
 * updates and deletes filtered by MissionRecordExample; write methods return affected-row counts.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.MissionRecord;
import com.jalsarel.webserverar.model.MissionRecordExample;
import com.jalsarel.webserverar.model.MissionRecordKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MissionRecordMapper {

	int countByExample(MissionRecordExample example);

	int deleteByExample(MissionRecordExample example);

	int deleteByPrimaryKey(MissionRecordKey key);

    int insert(MissionRecord row);

    int insertSelective(MissionRecord row);

	List<MissionRecord> selectByExample(MissionRecordExample example);

    /**
     * Returns null when no record matches the key.
     */
    MissionRecord selectByPrimaryKey(MissionRecordKey key);

    int updateByPrimaryKeySelective(MissionRecord row);

    int updateByPrimaryKey(MissionRecord row);

	/**
	 * The record and example names are how the SQL mapping reaches each argument.
	 */
	int updateByExampleSelective(@Param("record") MissionRecord record,
			@Param("example") MissionRecordExample example);

	int updateByExample(@Param("record") MissionRecord record,
			@Param("example") MissionRecordExample example);

}

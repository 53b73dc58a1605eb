/*
 * MyBatis mapper for MissionInfo rows keyed by a String missionId, combining single-row key
 * operations with list and bulk operations filtered through MissionInfoExample.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.MissionInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MissionInfoMapper {

	int countByExample(MissionInfoExample example);

	int deleteByExample(MissionInfoExample example);

	int deleteByPrimaryKey(String missionId);

    int insert(MissionInfo row);

    int insertSelective(MissionInfo row);

	List<MissionInfo> selectByExample(MissionInfoExample example);

    /**
     * Yields null when no mission has that id.
     */
    MissionInfo selectByPrimaryKey(String missionId);

    int updateByPrimaryKeySelective(MissionInfo row);

    int updateByPrimaryKey(MissionInfo row);

	/**
	 * Binds both arguments by name for the SQL mapping.
	 */
	int updateByExampleSelective(@Param("record") MissionInfo record,
			@Param("example") MissionInfoExample example);

	int updateByExample(@Param("record") MissionInfo record,
			@Param("example") MissionInfoExample example);

}

/*
 * MyBatis mapper for MissionAuth rows, reached by a MissionAuthKey or by MissionAuthExample
 * criteria; key updates take a whole MissionAuth row, while key selects and deletes take only the
 * key object.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.MissionAuth;
import com.jalsarel.webserverar.model.MissionAuthExample;
import com.jalsarel.webserverar.model.MissionAuthKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MissionAuthMapper {

	int countByExample(MissionAuthExample example);

	int deleteByExample(MissionAuthExample example);

	int deleteByPrimaryKey(MissionAuthKey key);

    int insert(MissionAuth row);

    int insertSelective(MissionAuth row);

	List<MissionAuth> selectByExample(MissionAuthExample example);

    MissionAuth selectByPrimaryKey(MissionAuthKey key);

    int updateByPrimaryKeySelective(MissionAuth row);

    int updateByPrimaryKey(MissionAuth row);

	/**
	 * record holds the new values and example chooses which rows receive them.
	 */
	int updateByExampleSelective(@Param("record") MissionAuth record,
			@Param("example") MissionAuthExample example);

	int updateByExample(@Param("record") MissionAuth record,
			@Param("example") MissionAuthExample example);

}

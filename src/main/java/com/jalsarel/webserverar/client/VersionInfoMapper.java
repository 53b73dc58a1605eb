/*
 * MyBatis mapper for VersionInfo rows keyed by an Integer versionId, with key-based single-row
 * operations and VersionInfoExample criteria for counts, lists and bulk updates or deletes.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.VersionInfo;
import com.jalsarel.webserverar.model.VersionInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface VersionInfoMapper {

    int deleteByPrimaryKey(Integer versionId);

    int insert(VersionInfo row);

    int insertSelective(VersionInfo row);

    VersionInfo selectByPrimaryKey(Integer versionId);

    int updateByPrimaryKeySelective(VersionInfo row);

    int updateByPrimaryKey(VersionInfo row);

	int countByExample(VersionInfoExample example);

	int deleteByExample(VersionInfoExample example);

	/**
	 * Returns an empty list rather than null when nothing matches.
	 */
	List<VersionInfo> selectByExample(VersionInfoExample example);

	/**
	 * record and example are bound by name for the SQL mapping.
	 */
	int updateByExampleSelective(@Param("record") VersionInfo record,
			@Param("example") VersionInfoExample example);

	int updateByExample(@Param("record") VersionInfo record,
			@Param("example") VersionInfoExample example);
}

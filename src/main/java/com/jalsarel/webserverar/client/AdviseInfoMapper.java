/*
 * MyBatis mapper for AdviseInfo rows keyed by an Integer adviseId, offering key-based operations
 * plus criteria-based ones driven by an AdviseInfoExample; the insert, update and delete methods
 * return affected-row counts.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.AdviseInfo;
import com.jalsarel.webserverar.model.AdviseInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AdviseInfoMapper {

    int deleteByPrimaryKey(Integer adviseId);

    int insert(AdviseInfo row);

    int insertSelective(AdviseInfo row);

    AdviseInfo selectByPrimaryKey(Integer adviseId);

    int updateByPrimaryKeySelective(AdviseInfo row);

    int updateByPrimaryKey(AdviseInfo row);

	int countByExample(AdviseInfoExample example);

	int deleteByExample(AdviseInfoExample example);

	List<AdviseInfo> selectByExample(AdviseInfoExample example);

	/**
	 * The record and example names let the SQL mapping address both arguments.
	 */
	int updateByExampleSelective(@Param("record") AdviseInfo record,
			@Param("example") AdviseInfoExample example);

	int updateByExample(@Param("record") AdviseInfo record,
			@Param("example") AdviseInfoExample example);
}

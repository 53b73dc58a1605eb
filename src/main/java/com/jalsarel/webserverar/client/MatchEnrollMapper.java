/*
 * MyBatis mapper for MatchEnroll rows, addressable by a MatchEnrollKey or by MatchEnrollExample
 * criteria; key reads return one row or null, example reads return a list.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.MatchEnroll;
import com.jalsarel.webserverar.model.MatchEnrollExample;
import com.jalsarel.webserverar.model.MatchEnrollKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MatchEnrollMapper {

	int countByExample(MatchEnrollExample example);

	int deleteByExample(MatchEnrollExample example);

    /**
     * Takes the separate key type rather than a full MatchEnroll row.
     */
    int deleteByPrimaryKey(MatchEnrollKey key);

    int insert(MatchEnroll row);

    int insertSelective(MatchEnroll row);

	List<MatchEnroll> selectByExample(MatchEnrollExample example);

    MatchEnroll selectByPrimaryKey(MatchEnrollKey key);

    int updateByPrimaryKeySelective(MatchEnroll row);

    int updateByPrimaryKey(MatchEnroll row);

	/**
	 * record and example are bound by name for the SQL mapping.
	 */
	int updateByExampleSelective(@Param("record") MatchEnroll record,
			@Param("example") MatchEnrollExample example);

	int updateByExample(@Param("record") MatchEnroll record,
			@Param("example") MatchEnrollExample example);

}

/*
 * MyBatis mapper for MatchStat rows, reachable by a MatchStatKey or by MatchStatExample criteria,
 * with insert, update and delete methods returning affected-row counts.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MatchStatExample;
import com.jalsarel.webserverar.model.MatchStatKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MatchStatMapper {

	int countByExample(MatchStatExample example);

	int deleteByExample(MatchStatExample example);

    int deleteByPrimaryKey(MatchStatKey key);

    int insert(MatchStat row);

    int insertSelective(MatchStat row);

	List<MatchStat> selectByExample(MatchStatExample example);

    /**
     * Returns null when no row matches the key.
     */
    MatchStat selectByPrimaryKey(MatchStatKey key);

    int updateByPrimaryKeySelective(MatchStat row);

    int updateByPrimaryKey(MatchStat row);

	/**
	 * The names record and example are what the SQL mapping refers to.
	 */
	int updateByExampleSelective(@Param("record") MatchStat record,
			@Param("example") MatchStatExample example);

	int updateByExample(@Param("record") MatchStat record,
			@Param("example") MatchStatExample example);

}
